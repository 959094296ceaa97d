/*
 * Shows payment records as RecyclerView rows, each with a description, an amount prefixed "UGX "
 * and a short creation date. On each bind, created_at is parsed as UTC into epoch milliseconds and
 * stored in the dateInLong field. That value is then formatted by Tools.getFormattedDateShort.
 * Because dateInLong is shared, each bind overwrites it before it is read, so no value carries
 * over from an earlier row.
 */
package com.norverex.yo_wastetrucks.ViewHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norverex.yo_wastetrucks.Model.Payment;
import com.norverex.yo_wastetrucks.R;
import com.norverex.yo_wastetrucks.Utilities.Tools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.TransactionsViewHolder> {
    Context context;
    Date date;
    /**
     * Kept across binds. When a date fails to parse, it is set to 0 and the row shows no date.
     */
    private long dateInLong;
    private List<Payment> transactions_models;

    public PaymentAdapter(List<Payment> transactions_models) {
        this.transactions_models = transactions_models;
    }

    @Override
    public PaymentAdapter.TransactionsViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflates with the parent for layout parameters but without attaching, as RecyclerView
        // adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment, parent, false);
        return new PaymentAdapter.TransactionsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentAdapter.TransactionsViewHolder holder, int position) {
        Payment transactionsModel = transactions_models.get(position);

        // Reads up to the whole seconds, in UTC as the trailing Z marks; the fraction and the Z
        // after them are left unread.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // getTime gives milliseconds since the Unix epoch in UTC; each whole day after the
            // epoch adds 86,400,000.
            dateInLong = formatter.parse(transactionsModel.getCreated_at()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // A timestamp exactly at the Unix epoch also gives 0 and is shown blank, the same as a
            // parse failure.
            dateInLong = 0;
        }

        holder.customerName.setText(transactionsModel.getDescription());
        // The amount is shown as the model returns it, with no grouping or rounding applied here.
        holder.amountPaid.setText("UGX " + transactionsModel.getAmount());
        holder.date.setText(dateInLong == 0 ? "" : Tools.getFormattedDateShort(dateInLong));
        holder.customer_transaction_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    @Override
    public int getItemCount() {
        return transactions_models.size();
    }

    /**
     * Static, so it holds no reference to the adapter; it only caches the row's view lookups.
     */
    public static class TransactionsViewHolder extends RecyclerView.ViewHolder {
        TextView customerName;
        TextView amountPaid;
        TextView status;
        TextView date;
        private ConstraintLayout customer_transaction_layout;

        public TransactionsViewHolder(@NonNull View itemView) {
            super(itemView);
            customerName = itemView.findViewById(R.id.customer_name_transaction);
            amountPaid = itemView.findViewById(R.id.amount_paid);
            status = itemView.findViewById(R.id.status);
            date = itemView.findViewById(R.id.date);
            customer_transaction_layout = itemView.findViewById(R.id.customer_transaction_layout);
        }
    }
}
