/*
 * Shows a PDF in a PDFView, taking it from the app cache when a copy is already there and
 * otherwise downloading it from Firebase Storage into the cache first. newInstance stores the
 * storage path and password as arguments. onCreateView reads them, restores the last page and zoom
 * from PdfPreferences, and then chooses between loadPDFFromCache and loadPDFFromFirebaseStorage.
 * onStop reads the page and zoom back from the view and saves them, so the next onCreateView
 * reopens at the same place. The fragment also blocks screenshots on the host window and sets the
 * shared swap menu item to point to the questions.
 */
package com.talnotec.bcc;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;

import java.io.File;
import java.util.ArrayList;

public class AnswerFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreateView; both sides must use the
     * same strings.
     */
    private static final String ARG_PDF_FILE_PATH = "pdfFilePaths";
    private static final String ARG_ACTUAL_PDF_FILE_PATH = "actualPdfFilePath";
    private static final String ARG_PDF_PASSWORD = "pdfPassword";
    private PDFView pdfView;
    private ProgressBar progressBar;
    private TextView progress_txt;
    /**
     * These defaults hold only until onCreateView replaces them with the saved values; onStop
     * refreshes them from pdfView before saving.
     */
    private int currentPage = 0;
    private float currentZoom = 1;
    private PdfPreferences pdfPreferences;

    // Download a file into the cache dir
    private void downloadAllFiles(String fileName, ProgressBar progressBar, TextView progress_txt,String pdfPassword) {
        // The success path here only hides the progress views and shows a toast. It does not open
        // the file, which stays in the cache for a later cache load.
        StorageReference storageReference = FirebaseStorage.getInstance()
                .getReference()
                .child(fileName);
        // file access
        progressBar.setVisibility(View.VISIBLE);
        progress_txt.setVisibility(View.VISIBLE);
        progress_txt.setText("download...");
        File cacheDir = getContext().getCacheDir();

        // The slash is kept: "papers/bio.pdf" gives "/bio.pdf", and new File(cacheDir, "/bio.pdf")
        // resolves to cacheDir/bio.pdf. A path with no slash makes lastIndexOf return -1, and
        // substring(-1) throws StringIndexOutOfBoundsException.
        String fileNamez = fileName.substring(fileName.lastIndexOf('/'));
        File localFile = new File(cacheDir, fileNamez);
        Uri uri = Uri.fromFile(localFile);

        // getFile starts the download at once. Listeners added afterwards on this Task still run,
        // on the main thread, even if the download has already finished.
        FileDownloadTask downloadTask = storageReference.getFile(localFile);

        // queue the download

        OnSuccessListener<FileDownloadTask.TaskSnapshot> successListener = taskSnapshot -> {progressBar.setVisibility(View.GONE);
            progress_txt.setVisibility(View.GONE);
            // Handle successful download
            Toast.makeText(getContext(), " downloaded ", Toast.LENGTH_SHORT).show();
        };
        downloadTask.addOnSuccessListener(successListener);
        OnFailureListener failureListener = exception -> {
            // Handle unsuccessful download
            progressBar.setVisibility(View.GONE);
            progress_txt.setVisibility(View.GONE);
            Toast.makeText(getContext(), "Failed to download all files", Toast.LENGTH_SHORT).show();
            // A failed or partial download must not stay in the cache, because onCreateView treats
            // any existing file with this name as a ready copy.
            localFile.delete();
            Log.e("FirebaseStorage", "Error downloading file: " + exception.getMessage());
        };
        downloadTask.addOnFailureListener(failureListener);

    }
    /**
     * Used when the cached copy exists, so the progress views are hidden straight away. The view
     * is told to open at prevPage, and zoom is applied both from the onLoad callback, once pages
     * are loaded, and right after load(). Any exception thrown while setting up only produces a
     * toast, and only while the fragment still has a context.
     */
    private void loadPDFFromCache(File cacheFile,float prevZoom, int prevPage,ProgressBar progesBar,TextView progresTxtView,String pdfPassword) {
        try {
            progesBar.setVisibility(View.GONE);
            progresTxtView.setVisibility(View.GONE);
            PDFView.Configurator configurator = pdfView.fromFile(cacheFile);
            configurator.defaultPage(prevPage);
            configurator.spacing(2);
            configurator.password(pdfPassword);
            configurator.enableDoubletap(true).onLoad(nbPages -> pdfView.zoomTo(prevZoom));

            configurator.load();
            pdfView.zoomTo(prevZoom);

        } catch (Exception e) {
            if (getContext() != null) {
                Toast.makeText(getContext(), "fail to launch file !", Toast.LENGTH_SHORT).show();
            }
        }
    }
    private void loadPDFFromFirebaseStorage(String fileNamez,float prevZoom, int prevPage,ProgressBar progesBar,TextView progresTxtView,String pdfPassword) {
        StorageReference storageReference = FirebaseStorage.getInstance()
                .getReference()
                .child(fileNamez);
        // The download below is queued whether or not this check passes; the check only chooses
        // between showing the progress views and the connect-to-internet toast.
        if (  NetworkState.isNetworkAvailable(requireContext())){
            // File access
            progesBar.setVisibility(View.VISIBLE);
            progresTxtView.setVisibility(View.VISIBLE);
            progresTxtView.setText("download...");
        }else{
            Toast.makeText(getContext(), " Connect to the internet !", Toast.LENGTH_LONG).show();
        }

        File cacheDir = getContext().getCacheDir();
        // This must give the same cache name as onCreateView does, or a finished download would
        // never be found there as a cached copy.
        String fileName = fileNamez.substring(fileNamez.lastIndexOf('/'));
        File localFile = new File(cacheDir, fileName);
        Uri uri = Uri.fromFile(localFile);
        FileDownloadTask downloadTask = storageReference.getFile(localFile);

        // queue the download
        OnSuccessListener<FileDownloadTask.TaskSnapshot> successListener = taskSnapshot -> {progesBar.setVisibility(View.GONE);
            progresTxtView.setVisibility(View.GONE);
            // Handle successful download
            PDFView.Configurator configurator = pdfView.fromFile(localFile);
            configurator.defaultPage(prevPage);
            configurator.spacing(2);
            configurator.password(pdfPassword);
            configurator.enableDoubletap(true).onLoad(nbPages -> pdfView.zoomTo(prevZoom));
            configurator.load();
            pdfView.zoomTo(prevZoom);
            // The callback can arrive after the fragment has left its activity, when getContext
            // returns null.
            if (getContext() != null) {
                Toast.makeText(getContext(), " downloaded !", Toast.LENGTH_SHORT).show();
            }

        };
        downloadTask.addOnSuccessListener(successListener);
        OnFailureListener failureListener = e -> {
            // Handle unsuccessful download
            progesBar.setVisibility(View.GONE);
            progresTxtView.setVisibility(View.GONE);
            if (getContext() != null) {
                Toast.makeText(getContext(), "File coming soon...", Toast.LENGTH_SHORT).show();
            }
            // Removes whatever was written, so the next onCreateView tries the download again
            // instead of loading a broken cache file.
            localFile.delete();
            Log.e("FirebaseStorage", "Error downloading file: " + e.getMessage());
        };
        downloadTask.addOnFailureListener(failureListener);


    }
    /**
     * requireContext throws IllegalStateException when the fragment is not attached, so call this
     * only while it is attached.
     */
    public boolean NetworkAvailable(){
        return NetworkState.isNetworkAvailable(requireContext());
    }
    /**
     * Only paperFilePathsString and pdfPassword are used when loading in onCreateView; the list is
     * stored under its own key.
     */
    public static AnswerFragment newInstance(String paperFilePathsString,ArrayList<String> paperFilePaths, String pdfPassword) {
        AnswerFragment fragment = new AnswerFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_PDF_FILE_PATH, paperFilePaths);
        args.putString(ARG_PDF_PASSWORD, pdfPassword);
        args.putString(ARG_ACTUAL_PDF_FILE_PATH, paperFilePathsString);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Returns empty extras, so view models created with this fragment as owner get no creation
     * extras from it.
     */
    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Asks for options-menu callbacks so that onPrepareOptionsMenu runs while this page is
        // shown.
        setHasOptionsMenu(true);
        super.onCreate( savedInstanceState);

    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_answer, container, false);
        // The same "fragment2" store is read here and written in onStop, which keeps the saved
        // page and zoom for this fragment together.
        pdfPreferences = new PdfPreferences(requireContext(), "fragment2");
        // prevent screenshots
        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setHasOptionsMenu(true);

        pdfView = rootView.findViewById(R.id.AnswerPDFView);
        progressBar = rootView.findViewById(R.id.progress);
        progress_txt =rootView.findViewById(R.id.progress_txt);

        // Restored before loading so that both load paths receive the saved page and zoom.
        currentPage = pdfPreferences.getPage();
        currentZoom = pdfPreferences.getZoom();
        // Retrieve the file path from arguments
        Bundle args = getArguments();
        if (args != null) {
            args.getStringArrayList(ARG_PDF_FILE_PATH);
            String pdfPassword = args.getString(ARG_PDF_PASSWORD);
            String actualPdfFilePath = args.getString(ARG_ACTUAL_PDF_FILE_PATH);
            // Without a path argument nothing is loaded, and the progress views keep whatever
            // state the layout gives them.
            if (actualPdfFilePath != null) {
                // load file from cache or storage
                if (getContext() != null) {
                    // file access
                    File file;

                        File cacheDir = getContext().getCacheDir();
                        String fileName = actualPdfFilePath.substring(actualPdfFilePath.lastIndexOf('/'));
                        file = new File(cacheDir, fileName);
                        // Any cached file with this name is used as it is; only when it is missing
                        // is it downloaded again.
                        if (file.exists()){
                            loadPDFFromCache(file,currentZoom,currentPage,progressBar,progress_txt,pdfPassword);
                        }else{
                            loadPDFFromFirebaseStorage(actualPdfFilePath,currentZoom,currentPage,progressBar,progress_txt, pdfPassword);
                        }

                } else {
                    Toast.makeText(getContext(), "File coming soon...", Toast.LENGTH_SHORT).show();
                }
            }else {
                Log.e("ContextTag", "Context is null");
            }

        }
        return rootView;
    }



    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Update the icon and title here
        menu.findItem(R.id.SwapQ_and_A).setVisible(true);
        menu.findItem(R.id.SwapQ_and_A).setIcon(R.drawable.ic_question);
        menu.findItem(R.id.SwapQ_and_A).setTitle("Questions");

        // Trigger the creation of a new options menu
        requireActivity().invalidateOptionsMenu();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Access the activity associated with this fragment
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();

            if (actionBar != null) {
                actionBar.setTitle("Answers");
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // pdfView is assigned in onCreateView, which runs before onStop. For example, leaving at
        // page 4 with zoom 1.5 saves those two values, and the next onCreateView opens page 4 at
        // zoom 1.5.
        currentPage = pdfView.getCurrentPage();
        currentZoom = pdfView.getZoom();
        // Save the current page and zoom position in SharedPreferences
        pdfPreferences.savePageAndZoom(currentPage, currentZoom);

    }

}
