/*
 * Lists subscribed customers in a RecyclerView, each row showing the user's account number, phone
 * and full name. Taps are handled by the ViewHolder itself. Each ViewHolder holds the same list
 * and listener as the adapter and reports the Subscription at its current adapter position to
 * SuggestedCustomerClickListener. Because each holder keeps the list reference it was created
 * with, assigning a new list to the public customers field leaves existing holders reading the old
 * list.
 */
package com.norverex.yo_wastetrucks.ViewHolder;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norverex.yo_wastetrucks.Model.Subscription;
import com.norverex.yo_wastetrucks.R;

import java.util.List;

public class SuggestedCustomer extends RecyclerView.Adapter<SuggestedCustomer.ViewHolder> {

    /**
     * Public and read by index on every bind; holders keep the reference passed at creation, so
     * changing the list's contents is seen by holders, but replacing the field is not.
     */
    public List<Subscription> customers = null;
    private SuggestedCustomerClickListener clickListener;

    public SuggestedCustomer(List<Subscription> customers, SuggestedCustomerClickListener listener) {
        this.customers = customers;
        this.clickListener = listener;
    }

    @NonNull
    @Override
    public SuggestedCustomer.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_customers_item, parent, false);
        // The holder receives the adapter's current list and listener, which it needs to resolve
        // taps on its own.
        return new SuggestedCustomer.ViewHolder(view, clickListener, customers);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull SuggestedCustomer.ViewHolder holder, final int position) {
        Subscription customer = customers.get(position);
        holder.accountNumber.setText(customer.getUser().getAccount_number());
        holder.customerContact.setText(customer.getUser().getPhone());
        // Joins first and last name with a space; a missing part is printed as "null" by string
        // concatenation.
        String customName = customer.getUser().getUp_first_name() + " " + customer.getUser().getUp_last_name();
        holder.customerName.setText(customName);
    }

    @Override
    public int getItemCount() {
        return customers.size();
    }

    /**
     * The id equals the position, so it changes whenever rows move and does not follow a customer.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Implemented by the screen that owns the list, to receive the Subscription of a tapped row.
     */
    public interface SuggestedCustomerClickListener {
        void onCustomerClicked(Subscription customer);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView accountNumber;
        TextView customerName;
        TextView customerContact;
        private ConstraintLayout customer_layout;
        private SuggestedCustomerClickListener clickListener;
        private List<Subscription> customers;

        /**
         * The whole row view is the click target, with this holder as its listener.
         */
        public ViewHolder(View v, SuggestedCustomerClickListener listener, List<Subscription> customers) {
            super(v);
            clickListener = listener;
            customerName = v.findViewById(R.id.customers_Name);
            customerContact = v.findViewById(R.id.customer_Contact);
            customer_layout = v.findViewById(R.id.customer_layout);
            accountNumber = v.findViewById(R.id.account_number);
            this.customers = customers;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses the current adapter position, not the one at bind time, so rows moved by later
            // updates still report the right customer. A row being removed or rebound has none,
            // and its tap is passed over.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            Subscription customer = customers.get(getAdapterPosition());
            // The listener is dereferenced on every tap, so the adapter must be built with a
            // non-null one.
            clickListener.onCustomerClicked(customer);

        }
    }
}
