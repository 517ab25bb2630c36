package com.talnotec.bcc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import l4.a_2;
import l4.b_2;
import l4.f_2;
import l4.g_2;

import m4.k_2;
import m4.q_2;

public class InAppReviewHelper {

    private final l4.c_2 reviewManager;

    public InAppReviewHelper(Context context) {
        Context resolvedContext = context.getApplicationContext();
        if (resolvedContext == null) {
            resolvedContext = context;
        }
        reviewManager = new g_2(new l4.i_2(resolvedContext));
    }

    public void requestReview(final Activity activity) {
        Task<b_2> manager;
        l4.i_2 reviewService = ((g_2) reviewManager).a;
        m4.g_2 logger = l4.i_2.c;
        logger.a("requestInAppReview (%s)", reviewService.b);
        if (reviewService.a == null) {
            if (Log.isLoggable("PlayCore", 6)) {
                Log.e("PlayCore", m4.g_2.b(logger.a,
                        "Play Store app is either not installed or not the official version", new Object[0]));
            }
            manager = Tasks.forException(new a_2());
        } else {
            TaskCompletionSource<b_2> taskCompletionSource = new TaskCompletionSource<>();
            q_2 serviceConnection = reviewService.a;
            k_2 requestTask = new k_2(reviewService, taskCompletionSource, taskCompletionSource, 1);
            // Track the pending request until its task completes
            synchronized (serviceConnection.f) {
                serviceConnection.e.add(taskCompletionSource);
                taskCompletionSource.getTask().addOnCompleteListener(new m4.i_2(serviceConnection, taskCompletionSource));
            }
            synchronized (serviceConnection.f) {
                if (serviceConnection.k.getAndIncrement() > 0) {
                    m4.g_2 connectionLogger = serviceConnection.b;
                    if (Log.isLoggable("PlayCore", 3)) {
                        Log.d("PlayCore", m4.g_2.b(connectionLogger.a, "Already connected to the service.", new Object[0]));
                    }
                }
            }
            serviceConnection.a().post(new k_2(serviceConnection, taskCompletionSource, requestTask, 0));
            manager = taskCompletionSource.getTask();
        }

        // Step 2: Once ReviewInfo is available, begin the In-App Review flow
        manager.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                b_2 reviewInfo = task.getResult();
                if (reviewInfo != null) {
                    // Step 3: Launch the in-app review dialog
                    g_2 reviewManager = (g_2) this.reviewManager;

                    Task<Void> flow;
                    if (reviewInfo.c()) {
                        // No need to start the review flow
                        flow = Tasks.forResult(null);
                    } else {
                        Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
                        intent.putExtra("confirmation_intent", reviewInfo.b());
                        intent.putExtra("window_flags",
                                activity.getWindow().getDecorView().getWindowSystemUiVisibility());
                        TaskCompletionSource<Void> dialogFinishedTaskCompletionSource = new TaskCompletionSource<>();
                        intent.putExtra(
                                "result_receiver",
                                new f_2(reviewManager.b, dialogFinishedTaskCompletionSource));
                        activity.startActivity(intent);
                        flow = dialogFinishedTaskCompletionSource.getTask();
                    }
                    flow.addOnCompleteListener(completion -> {
                        // The flow has finished.
                        if (completion.isSuccessful()) {
                            // Flow completed successfully
                            Log.d("ContentValues", "Review flow completed successfully.");
                        } else {
                            // Flow failed
                            Exception exception = completion.getException();
                            Log.e("ContentValues", "Review flow failed: " + exception);
                        }
                    });
                }
            } else {
                // Failed to retrieve the ReviewInfo
                Exception exception = task.getException();
                Log.e("ContentValues", "Request for ReviewInfo failed: " + exception);
            }
        });
    }
}
