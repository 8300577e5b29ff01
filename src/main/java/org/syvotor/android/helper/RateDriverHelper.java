/*
 * Drives a driver-rating form. The constructor wires the rating bar so the submit button is
 * enabled only while a rating above zero is set. The rate method checks the form and then sends a
 * rating request, and delete sends a request to remove the order's rating. Both network paths
 * start the activity's progress indicator first. They then pass the answer object one callback
 * that finishes the activity and another that stops the progress.
 */
package org.syvotor.android.helper;

import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prilevel.androidtools.network.HttpHelper;

import org.syvotor.R;
import org.syvotor.android.activity.ControllerActivity;
import org.syvotor.android.holder.order.OrderHistoryHolder;
import org.syvotor.http.answer.socketproxy.RatingDriverAnswer;
import org.syvotor.http.answer.socketproxy.RatingDriverDeleteAnswer;
import org.syvotor.http.request.RateRequest;
import org.syvotor.http.request.RatingDeleteRequest;

public class RateDriverHelper {

    private ControllerActivity activity;
    private View btnSubmit;
    private RatingBar ratingBar;
    private TextView textView;

    public RateDriverHelper(ControllerActivity activity, View btnSubmit, RatingBar ratingBar, TextView textView) {
        this.activity = activity;
        this.btnSubmit = btnSubmit;
        this.ratingBar = ratingBar;
        this.textView = textView;

        // The listener runs on every rating change, whether or not the user made it, so the button
        // state always follows the current rating.
        ratingBar.setOnRatingBarChangeListener((ratingBar1, rating, fromUser) -> setUpBtnSubmit());
    }

    public void setUpBtnSubmit() {
        btnSubmit.setEnabled(ratingBar.getRating() > 0);
    }

    public void rate(OrderHistoryHolder orderHistoryHolder) {
        if (ratingBar.getRating() > 0) {
            String comments = textView.getText().toString();
            // A rating strictly above 3 may be sent without a comment. A rating above 0 and up to
            // 3 needs non-empty comment text; without it, an error toast is shown and nothing is
            // sent.
            if (ratingBar.getRating() > 3 || !TextUtils.isEmpty(comments))
                rateDriver(orderHistoryHolder, ratingBar, comments);
            else {
                ToastHelper.makeText(activity, activity.getString(R.string.error_no_trip_comments), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Reached when the rating is 0, meaning nothing has been chosen yet.
            ToastHelper.makeText(activity, activity.getString(R.string.error_no_trip_rating), Toast.LENGTH_SHORT).show();
        }
    }

    public void delete(OrderHistoryHolder orderHistoryHolder) {
        activity.startProgress();
        HttpHelper.getInstance().call(activity, new RatingDeleteRequest(activity, orderHistoryHolder.getId()),
                new RatingDriverDeleteAnswer(activity, o -> activity.finish(), () -> activity.stopProgress())
        );
    }

    private void rateDriver(OrderHistoryHolder orderHistoryHolder, RatingBar ratingBar, String comments) {
        // The star rating is stored doubled, as an integer: 4.5 stars becomes 9 and 3 stars
        // becomes 6. The cast truncates, so a value such as 2.7 would become 5.
        orderHistoryHolder.setRating((int) (ratingBar.getRating() * 2));
        orderHistoryHolder.setComments(comments);

        // Progress starts before the request. The answer's callbacks either finish the activity or
        // stop the progress.
        activity.startProgress();
        HttpHelper.getInstance().call(activity, new RateRequest(activity, orderHistoryHolder),
                new RatingDriverAnswer(activity, answerHolder -> activity.finish(), () -> activity.stopProgress()));
    }

}
