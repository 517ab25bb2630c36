/*
 * Shows a password-protected PDF paper from the app's assets and decides whether the activity's
 * answer and MCQ buttons and the answer menu items open their screens or show a register or
 * subscribe dialog. onCreateView restores the page and zoom kept in PdfPreferences, loads the PDF
 * and wires the paper button. Each time the options menu is prepared, checkUserSubscriptionStatus
 * unlocks a fixed set of free papers outright, or else checks the user's record in the Firebase
 * users node and the cached status in SharedPreferences, rebinding the same buttons and items.
 * Unlocked clicks go to the host activity, which onAttach requires to implement
 * BottomSheetListener.
 */
package com.talnotec.bcc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class PaperFragment extends Fragment {
    /**
     * These buttons belong to the hosting activity's layout, not this fragment's view, and each
     * holds only one click listener, so whichever access check set it last decides what a tap
     * does.
     */
    MaterialButton paperBtn;
    MaterialButton answerBtn;
    MaterialButton mcqBtn;
    private boolean stopChecking = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    private PDFView pdfView;

    /**
     * Bundle keys written by newInstance and read by onCreateView; checkUserSubscriptionStatus
     * reads the file name through the same literal key.
     */
    private static final String ARG_PDF_FILE_NAME = "pdfFileName";
    private static final String ARG_PDF_PASSWORD = "pdfPassword";
    /**
     * The host activity, cast in onAttach; openAnswerFragment, openMcq and openPaperFragment
     * forward button clicks to it.
     */
    private BottomSheetListener bottomSheetListener;
    /**
     * Shared by every dialog method; each call replaces it with a fresh builder bound to the
     * current context before configuring it.
     */
    private AlertDialog.Builder builder;
    private PdfPreferences pdfPreferences;
    /**
     * These starting values only hold until onCreateView replaces them with the saved position;
     * onStop overwrites them from the viewer before saving.
     */
    private int currentPage = 0;
    private float currentZoom = 1.0f; // Default zoom level


    /**
     * Runs three checks in order: a free-paper check that returns early, an asynchronous Firebase
     * lookup, and a synchronous read of cached SharedPreferences. The cached check applies its
     * bindings immediately, and the Firebase callback, arriving later, replaces them for whatever
     * it binds. The lint suppression covers the java.time calls, which need API level 26.
     */
    @SuppressLint("NewApi")
    private void checkUserSubscriptionStatus(Menu menu) {

        // Requires arguments to be set, as newInstance does; the literal key is the same as
        // ARG_PDF_FILE_NAME.
        String fileName = getArguments().getString("pdfFileName");

        // Check if the fileName matches any of the provided conditions
        boolean shouldOpenAnswerAndMcqFragments =
                (fileName == "phy_paper_one_2023.pdf" || (fileName != null && fileName.equals("phy_paper_one_2023.pdf"))) ||
                        (fileName == "phy_paper_one_2022.pdf" || (fileName != null && fileName.equals("phy_paper_one_2022.pdf"))) ||
                        (fileName == "bio_paper_one_2022.pdf" || (fileName != null && fileName.equals("bio_paper_one_2022.pdf"))) ||
                        (fileName == "bio_paper_one_2023.pdf" || (fileName != null && fileName.equals("bio_paper_one_2023.pdf"))) ||
                        (fileName == "chem_paper_one_2022.pdf" || (fileName != null && fileName.equals("chem_paper_one_2022.pdf"))) ||
                        (fileName == "chem_paper_one_2023.pdf" || (fileName != null && fileName.equals("chem_paper_one_2023.pdf")));

        // For a free paper the answer item is shown and both buttons route to the host; returning
        // here skips the Firebase and cached checks, so nothing later in this call can relock
        // them.
        if (shouldOpenAnswerAndMcqFragments) {
            // Open answer fragment
            menu.findItem(R.id.SwapQ_and_A).setVisible(true);
            menu.findItem(R.id.SwapQ_and_A).setIcon(R.drawable.ic_answer);
            menu.findItem(R.id.SwapQ_and_A).setTitle("Answers");

            openAnswerFragment();
            openMcq();

            return;
        }

        // Signed-in users are checked against their own record, found under users by their uid.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference("users")
                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid());

            // addValueEventListener stays attached and fires again on every change to the record,
            // so a status flip from 0 to 1 while the fragment is alive rebinds the buttons without
            // reopening the paper.
            databaseRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // The snapshot contains the relevant data
                        Integer status = dataSnapshot.child("status").getValue(Integer.class);
                        Log.d("TAG", String.valueOf(status));
                        // Status 1 has the same effect as the free-paper path: the answer item is
                        // revealed and both buttons open their screens.
                        if (status != null && status == 1) {

                            // If the status is 1, unlock the answers
                            menu.findItem(R.id.SwapQ_and_A).setVisible(true);
                            menu.findItem(R.id.SwapQ_and_A).setIcon(R.drawable.ic_answer);
                            menu.findItem(R.id.SwapQ_and_A).setTitle("Answers");

                            openAnswerFragment();
                            openMcq();

                        } else if(status != null && status == 0) {

                            // Status 0 leaves the item's visibility as it is and sends the two
                            // menu items, the answer button and the MCQ button all to the
                            // subscribe dialog.
                            menu.findItem(R.id.SwapQ_and_A).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    showSubscribeDialogBox();
                                    return true;
                                }
                            });

                            menu.findItem(R.id.Corrections).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    showSubscribeDialogBox();
                                    return true;
                                }
                            });

                            answerBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showSubscribeDialogBox();
                                }
                            });

                            mcqBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showSubscribeDialogBox();
                                }
                            });
                        }
                    } else {

                        // A signed-in user with no record gets a register-and-subscribe prompt on
                        // the two menu items only; the answer and MCQ buttons keep whatever
                        // listener they last had. Its Register button opens SubscriptionActivity,
                        // whereas showNotRegisteredDialogBox opens RegisterActivity.
                        menu.findItem(R.id.SwapQ_and_A).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                builder = new AlertDialog.Builder(getContext());
                                builder.setTitle("Register & Subscribe");
                                builder.setCancelable(false);
                                builder.setMessage("Unlock 6 months of premium access to comprehensive answers for this paper by subscribing today and take your learning to the next level!");

                                builder.setPositiveButton("Register", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(getContext(), SubscriptionActivity.class);
                                        startActivity(intent);
                                    }
                                });

                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });

                                builder.create().show();
                                return true;
                            }
                        });

                        // Builds the same dialog as the SwapQ_and_A handler above, from a fresh
                        // builder on each tap.
                        menu.findItem(R.id.Corrections).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                builder = new AlertDialog.Builder(getContext());
                                builder.setTitle("Register & Subscribe");
                                builder.setCancelable(false);
                                builder.setMessage("Unlock 6 months of premium access to comprehensive answers for this paper by subscribing today and take your learning to the next level!");

                                builder.setPositiveButton("Register", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(getContext(), SubscriptionActivity.class);
                                        startActivity(intent);
                                    }
                                });

                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });

                                builder.create().show();
                                return true;
                            }
                        });
                    }
                }
                // A read failure changes no bindings, leaving in place those set by the cached
                // check below.
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }
        else
        {

            // With no signed-in user, all four entry points lead to the register dialog.
            menu.findItem(R.id.SwapQ_and_A).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    showNotRegisteredDialogBox();
                    return true;
                }
            });

            menu.findItem(R.id.Corrections).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    showNotRegisteredDialogBox();
                    return true;
                }
            });

            answerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showNotRegisteredDialogBox();
                }
            });

            mcqBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showNotRegisteredDialogBox();
                }
            });
        }

        // This cached check runs whatever the branches above did. A missing userStatus or
        // online_status counts as 0, and a missing userEndPeriod falls back to the default string,
        // which is parsed and compared like a saved value.
        SharedPreferences subsSharedPreferences = getContext().getSharedPreferences("userSubsInfo", Context.MODE_PRIVATE);
        Integer paid_status = subsSharedPreferences.getInt("userStatus", 0);
        String end_period = subsSharedPreferences.getString("userEndPeriod", "2050-01-01 00:00:00");
        SharedPreferences userInfoSharedPreferences = getContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Integer onlineStatus = Integer.valueOf(userInfoSharedPreferences.getInt("online_status", 0));

        // Only an online_status of 1 lets the cached subscription count; any other value,
        // including the default 0, treats the user as unregistered, even when a signed-in user's
        // Firebase callback will later rebind some of the same controls.
        if (onlineStatus == 1)
        {
            if(paid_status == 1)
            {
                // The saved end period must match this pattern exactly, or LocalDateTime.parse
                // throws DateTimeParseException and the menu is not prepared.
                DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                LocalDateTime currentDateTime = LocalDateTime.now();
                LocalDateTime subsPeriod = LocalDateTime.parse(end_period, dateTimeFormatter);
                // Compared in device local time with no zone: an end one second after now unlocks,
                // while an end equal to now counts as expired and relocks.
                if (subsPeriod.isAfter(currentDateTime)) {
                    menu.findItem(R.id.SwapQ_and_A).setVisible(true);
                    menu.findItem(R.id.SwapQ_and_A).setIcon(R.drawable.ic_answer);
                    menu.findItem(R.id.SwapQ_and_A).setTitle("Answers");

                    openAnswerFragment();
                    openMcq();

                } else {

                    // An expired subscription makes the menu items prompt to subscribe, but the
                    // answer and MCQ buttons keep their previous listeners.
                    menu.findItem(R.id.SwapQ_and_A).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            showSubscribeDialogBox();
                            return true;
                        }
                    });

                    menu.findItem(R.id.Corrections).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            showSubscribeDialogBox();
                            return true;
                        }
                    });
                }
            }
            else if (paid_status == 0)
            {
                // paid_status 0 locks all four entry points behind the subscribe prompt; any value
                // other than 0 or 1 changes nothing here.
                menu.findItem(R.id.SwapQ_and_A).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        showSubscribeDialogBox();
                        return true;
                    }
                });

                menu.findItem(R.id.Corrections).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        showSubscribeDialogBox();
                        return true;
                    }
                });

                answerBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSubscribeDialogBox();
                    }
                });

                mcqBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSubscribeDialogBox();
                    }
                });
            }
        } else {

            // The cache marks the user as offline or unregistered, so all four entry points show
            // the register dialog.
            menu.findItem(R.id.SwapQ_and_A).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    showNotRegisteredDialogBox();
                    return true;
                }
            });

            menu.findItem(R.id.Corrections).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    showNotRegisteredDialogBox();
                    return true;
                }
            });

            answerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showNotRegisteredDialogBox();
                }
            });

            mcqBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showNotRegisteredDialogBox();
                }
            });
        }
    }

    /**
     * Inflates the viewer, restores the saved reading position, starts loading the PDF named in
     * the arguments and wires the paper button; the answer and MCQ buttons are left for
     * checkUserSubscriptionStatus.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paper, container, false);

        // The id is fixed, so a single page and zoom are kept for whatever paper this fragment
        // shows rather than one per file.
        pdfPreferences = new PdfPreferences(requireContext(), "fragment1");

        // Prevent screen capturing
        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // Looked up in the activity, so its content view with these ids must already be set when
        // this fragment's view is created.
        paperBtn = getActivity().findViewById(R.id.paperBtn);
        answerBtn = getActivity().findViewById(R.id.answerBtn);
        mcqBtn = getActivity().findViewById(R.id.mcqBtn);

        // Enable options menu for this fragment
        setHasOptionsMenu(true);

        pdfView = view.findViewById(R.id.PaperPDFView);
        // Restored before the load chain is built so defaultPage and the onLoad callback see the
        // saved values.
        currentPage = pdfPreferences.getPage();
        currentZoom = pdfPreferences.getZoom();

        Bundle arguments = getArguments();
        // With no arguments nothing is loaded, but the paper button is still wired below.
        if (arguments != null) {

            String fileName = arguments.getString(ARG_PDF_FILE_NAME);
            String pdfPassword = arguments.getString(ARG_PDF_PASSWORD);

            // Gap between pages, passed to spacing().
            int customDpi = 2;

            // Load the PDF asset with a password
            pdfView.fromAsset(fileName)
                    .defaultPage(currentPage)
                    .spacing(customDpi)
                    .password(pdfPassword)
                    .enableDoubletap(true).onLoad(nbPages -> pdfView.zoomTo(currentZoom))
                    .load();

            // Applied once now, and the onLoad callback applies the same saved zoom again after
            // the document has loaded.
            pdfView.zoomTo(currentZoom);

        }

        // Only the paper button is bound here, because it never depends on access.
        openPaperFragment();

        return view;
    }

    //This method handles revealing a dialog box when the user is not registered
    public void showNotRegisteredDialogBox(){

        // Not cancelable, so it closes only through a button; Register opens RegisterActivity.
        builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Register & Subscribe");
        builder.setCancelable(false);
        builder.setMessage("Unlock 6 months of premium access to comprehensive answers for all papers by registering and subscribing today and take your learning to the next level! \n\n" +
                "⭐ Not ready yet? ⭐ \n" +
                "You can now access answers to 2022 and 2023 for free.");

        builder.setPositiveButton("Register", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(getContext(), RegisterActivity.class);
                startActivity(intent);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        // The buttons are fetched only after show(), since AlertDialog creates them when the
        // dialog is shown.
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

// Set the color of positive and negative buttons to blue
        positiveButton.setTextColor(Color.parseColor("#007fff"));
        negativeButton.setTextColor(Color.parseColor("#007fff"));
    }

    //This method handles revealing a dialog box when the user is registered but not subscribed
    public void showSubscribeDialogBox(){

        // Same structure as the register dialog, but the positive button opens
        // SubscriptionActivity, for users who have an account and lack a subscription.
        builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Subscribe");
        builder.setCancelable(false);
        builder.setMessage("Unlock 6 months of premium access to comprehensive answers for all papers by subscribing today and take your learning to the next level! \n\n" +
                "⭐ Not ready yet? ⭐ \n" +
                "You can now access answers to 2022 and 2023 for free.");

        builder.setPositiveButton("Subscribe", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(getContext(), SubscriptionActivity.class);
                startActivity(intent);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // Create and set the AlertDialog
        AlertDialog dialog = builder.create();
        // Show the dialog
        dialog.show();

        // Get the positive and negative buttons
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        // Set the color of positive and negative buttons to blue
        positiveButton.setTextColor(Color.parseColor("#007fff"));
        negativeButton.setTextColor(Color.parseColor("#007fff"));

    };

    /**
     * Stores the file name and password in the arguments bundle so they survive fragment
     * recreation; onCreateView reads both back with the same keys, and a null password is stored
     * as given.
     */
    public static PaperFragment newInstance(String pdfFileName, String pdfPassword) {
        PaperFragment fragment = new PaperFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PDF_FILE_NAME, pdfFileName);
        args.putString(ARG_PDF_PASSWORD, pdfPassword);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns empty extras, so view models made by this fragment's default factory get none of the
     * default creation extras.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Fails as soon as the fragment is attached to a host that does not implement
        // BottomSheetListener, with a message naming the context instead of a bare cast error.
        try {
            bottomSheetListener = (BottomSheetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BottomSheetListener");
        }
    }

    private void stopCheckingCondition() {
        stopChecking = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopCheckingCondition();
    }

    /**
     * Implemented by the hosting activity and reached only through the click listeners bound in
     * openAnswerFragment, openMcq and openPaperFragment.
     */
    public interface BottomSheetListener {
        void openAnswerFragment();
        void openMcqAnswer();
        void openPaperFragment();
    }

    /**
     * Runs each time the menu is prepared, so access is evaluated again and every listener is
     * rebound on each preparation.
     */
    @SuppressLint("NewApi")
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Check user subscription status and update menu
        checkUserSubscriptionStatus(menu);

        requireActivity().invalidateOptionsMenu();
    }

    /**
     * Sets the shared action bar title each time the fragment resumes; the null checks cover a
     * detached fragment and a theme with no support action bar.
     */
    @Override
    public void onResume() {

        super.onResume();

        // Customize the action bar title
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("Questions");
            }
        }
    }

    /**
     * Saving on stop captures the position whenever the fragment leaves the screen, and the next
     * onCreateView restores it through the same preferences file.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Save current page and zoom in SharedPreferences when the fragment is stopped
        currentPage = pdfView.getCurrentPage();
        currentZoom = pdfView.getZoom();
        pdfPreferences.savePageAndZoom(currentPage, currentZoom);
    }

    /**
     * Binding this listener is what unlocks the answer button; until it runs, the button keeps
     * whatever listener the lock paths set.
     */
    public void openAnswerFragment() {

        answerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetListener != null) {
                    bottomSheetListener.openAnswerFragment();
                }
            }
        });
    }

    /**
     * Unlocks the MCQ button the same way, replacing any subscribe or register prompt bound
     * earlier.
     */
    public void openMcq(){
        mcqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetListener != null) {
                    bottomSheetListener.openMcqAnswer();
                }
            }
        });
    }

    /**
     * Routes the paper button to the host.
     */
    public void openPaperFragment(){
        paperBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetListener != null) {
                    bottomSheetListener.openPaperFragment();
                }
            }
        });
    }
}
