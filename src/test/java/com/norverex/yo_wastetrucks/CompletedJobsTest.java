/*
 * Checks the completed-jobs screen and its detail screen as the signed-in hauler. The list is
 * opened from the home toolbar menu. Tapping a row starts the details activity, which the test
 * follows. The second test first cuts the API to see the error path. It then opens details
 * directly with a hand-made JSON extra to see how an unparsable date is shown.
 */
package com.norverex.yo_wastetrucks;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class CompletedJobsTest extends AppTestBase {

    @Test
    public void completedJobsAndAJobsDetails() {
        HomeActivity home = signInAsHauler();
        HomeTest.menu(home, R.id.action_completed_jobs);
        JobsCompleteActivity completed = follow(home);
        RecyclerView list = completed.findViewById(R.id.completed_jobs_list);
        // Waits both for the adapter and for row 0 to be laid out, because row views exist only
        // after layout.
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(3, list.getAdapter().getItemCount());
        // The seed data's completion falls two days before today. The row shows that day in
        // dd-MM-yyyy followed by the full time. The details screen splits it into the date and an
        // HH:mm time.
        String day = LocalDate.now().minusDays(2).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Domestic\n7500\nKenyatta Avenue, Nairobi, Kenya\n" + day + " 10:05:00\n", textsOf(row));
        row.performClick();
        CompletedJobDetailsActivity details = follow(completed);
        assertEquals("Completed\nCustomer\nPeter Otieno\nLocation\nKenyatta Avenue, Nairobi, Kenya\nDate\n" + day
                        + "\nTime\n10:05\nService\nDomestic\nBags\n2\nCost\n7500\n",
                textsOf(details.findViewById(android.R.id.content)));
    }

    // The list reports a failed request; details show an unreadable date as it came, without a time.
    @Test
    public void completedJobsFallBacks() throws Exception {
        HomeActivity home = signInAsHauler();
        // The server is stopped only after sign-in, so just the completed-jobs request fails.
        api.shutdown();
        HomeTest.menu(home, R.id.action_completed_jobs);
        JobsCompleteActivity completed = follow(home);
        waitFor(() -> completed.findViewById(R.id.completedProgressBar).getVisibility() == View.GONE);
        assertEquals("Please check your internet connection and try again", ShadowToast.getTextOfLatestToast());
        // The details screen reads its job from this JSON extra, so it can be opened without the
        // list. The updated_at value here cannot be parsed as a date.
        CompletedJobDetailsActivity details = launch(new Intent(RuntimeEnvironment.getApplication(), CompletedJobDetailsActivity.class)
                .putExtra("COMPLETED_JOB_DETAILS", "{location:'Westlands',updated_at:'yesterday',numberOfBags:'3',"
                        + "totalCost:'5000',serviceType:'Sorted',customer:{up_first_name:'Mary',up_last_name:'Achieng'}}"));
        assertEquals("yesterday", ((TextView) details.findViewById(R.id.completed_job_date)).getText().toString());
        // The time view is INVISIBLE rather than GONE, so it still takes up its space in the
        // layout.
        assertEquals(View.INVISIBLE, details.findViewById(R.id.completed_job_time).getVisibility());
    }
}
