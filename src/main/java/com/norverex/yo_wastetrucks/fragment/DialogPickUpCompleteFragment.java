/*
 * Shows a summary of a completed pickup: customer name, phone, number of bags, cost and cash
 * collected, and the date and time when the view was built. The values live only in fields set by
 * the five-argument constructor. The floating button opens HomeActivity and dismisses the dialog.
 * Because onDestroyView then finishes the host activity, the user is left on the new home screen.
 */
package com.norverex.yo_wastetrucks.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norverex.yo_wastetrucks.HomeActivity;
import com.norverex.yo_wastetrucks.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DialogPickUpCompleteFragment extends DialogFragment {

    private View root_view;
    private TextView dialogCustomerName, dialogCustomerPhone, dialogCost, dialogCash, dialogDate, dialogTime, dialogQuantity;
    /**
     * Set only by the five-argument constructor; the no-argument constructor leaves all of them
     * null.
     */
    private String customerName, customerPhone, cost, cash, quantity;
    private String time;
    private String date;

    public DialogPickUpCompleteFragment() {
    }

    public DialogPickUpCompleteFragment(String customerName, String customerPhone,String cost, String cash, String quantity ) {

        this.customerName = customerName;
        this.customerPhone = customerPhone;
        this.cost = cost;
        this.cash = cash;
        this.quantity = quantity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment

        root_view = inflater.inflate(R.layout.dialog_pickup_complete, container, false);

        dialogCustomerName = root_view.findViewById(R.id.dialog_customer_name);
        dialogCustomerPhone = root_view.findViewById(R.id.dialog_phone);
        dialogCost = root_view.findViewById(R.id.dialog_cost);
        dialogCash = root_view.findViewById(R.id.dialog_cash);
        dialogDate = root_view.findViewById(R.id.dialog_date);
        dialogTime = root_view.findViewById(R.id.dialog_time);
        dialogQuantity = root_view.findViewById(R.id.dialog_quantity);

        // The date uses day/month/four-digit year, and the time uses a 24-hour hour:minute clock.
        SimpleDateFormat _date = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat _time = new SimpleDateFormat("HH:mm");

        // One Date instance feeds both formatters, so the date and the time come from the same
        // moment.
        Date mDate = new Date();

        date = _date.format(mDate);
        time = _time.format(mDate);

        dialogCustomerName.setText(customerName);
        dialogCustomerPhone.setText(customerPhone);
        // The labels are built by appending " bags" to the quantity and putting "shs. " before the
        // cost and the cash.
        dialogQuantity.setText(quantity+" bags");
        dialogCost.setText("shs. "+cost);
        dialogCash.setText("shs. "+cash);
        dialogDate.setText(date);
        dialogTime.setText(time);


        FloatingActionButton fab = root_view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens HomeActivity. Dismissing tears down the view, and onDestroyView finishes the
                // host activity.
                startActivity(new Intent(root_view.getContext(), HomeActivity.class));
                dismiss();
            }
        });

        return root_view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title feature is removed before the content is set.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tearing down this view, including on dismiss, finishes the host activity, except when
        // the host is only being recreated for a configuration change. getActivity() must still be
        // non-null at this point.
        if (!getActivity().isChangingConfigurations()) getActivity().finish();
    }

}
