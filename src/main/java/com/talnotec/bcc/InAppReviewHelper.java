/*
 * Wraps the Play In-App Review API. The constructor builds a ReviewManager, and requestReview
 * first asks for a ReviewInfo and then, if that succeeds, launches the review flow on the given
 * activity. Both steps are asynchronous Tasks; failures of either are only logged, and nothing is
 * reported back to the caller.
 */
package com.talnotec.bcc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.review.ReviewInfo;

import com.google.android.play.core.review.ReviewManager;

import com.google.android.play.core.review.ReviewManagerFactory;

public class InAppReviewHelper {

    private final ReviewManager reviewManager;

    /**
     * The manager is built on the application context when one exists, and on the passed context
     * otherwise.
     */
    public InAppReviewHelper(Context context) {
        Context resolvedContext = context.getApplicationContext();
        if (resolvedContext == null) {
            resolvedContext = context;
        }
        reviewManager = ReviewManagerFactory.create(resolvedContext);
    }

    /**
     * The activity passed in is the one the review flow is launched on, so it should still be in
     * front when the request completes.
     */
    public void requestReview(final Activity activity) {
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();

        // Once ReviewInfo is available, begin the In-App Review flow
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                // The flow launches only when a ReviewInfo was returned; a null result ends the
                // request without any log.
                if (reviewInfo != null) {
                    // Launch the in-app review dialog

                    Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
                    // A successful completion only means the flow has ended; it does not say
                    // whether a dialog was shown or a review was left.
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
