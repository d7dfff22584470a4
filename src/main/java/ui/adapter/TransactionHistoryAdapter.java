/*
 * Binds transactions to RecyclerView rows that show a short date, the raw date-time text, a signed
 * rupee amount and a reason. onBindViewHolder chooses credit or debit display by the transaction
 * type, and parses the date-time to get the short date. Each holder looks up its four text views
 * once when it is created.
 */
package ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnofen.shrisairambus.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import model.Transaction;

public class TransactionHistoryAdapter extends RecyclerView.Adapter<TransactionHistoryAdapter.TransactionHolder> {
    private List<Transaction> transactions;
    Context context;
    public TransactionHistoryAdapter(Context context, List<Transaction> transactions) {
        this.context = context;
        this.transactions = transactions;
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public void onBindViewHolder(TransactionHolder holder, int position) {
        Transaction transaction = transactions.get(position);
        // The time view gets the whole unparsed date-time string; only the date view is
        // reformatted below.
        holder.timeText.setText(transaction.getDateTime());
        // Only type "1" counts as a credit, shown in green with "+" and the credit amount. Any
        // other type, null included, shows in red with "-" and the debit amount; for example, type
        // "2" with a debit of 150 reads "- Rs. 150".
        if (transaction.getTransactionType() != null && transaction.getTransactionType().equals("1"))
        {
            holder.amountText.setText("+ Rs. " + transaction.getCreditAmount());
            holder.amountText.setTextColor(context.getResources().getColor(R.color.green));
        }
        else
        {
            holder.amountText.setText("- Rs. " + transaction.getDebitAmount());
            holder.amountText.setTextColor(Color.RED);
        }
        // The input needs a day-month-year date, a 12-hour time and an AM/PM marker. The default
        // locale decides which markers parse, so a locale with other markers makes parsing throw
        // and the date comes out blank.
        SimpleDateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy h:mm a", Locale.getDefault());
        // The output shows the day without a leading zero and a short month name, and drops the
        // year and time.
        SimpleDateFormat targetFormat = new SimpleDateFormat("d MMM", Locale.getDefault());
        try
        {
            Date date = originalFormat.parse(transaction.getDateTime());
            holder.dateText.setText(targetFormat.format(date));
        }
        catch (Exception e) {
            // A missing or unparseable date leaves no date rather than a recycled row's.
            holder.dateText.setText("");
            e.printStackTrace();
        }
        holder.reasonText.setText(transaction.getReason());

    }

    @Override
    public TransactionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transaction_history, parent, false);
        return new TransactionHolder(view);
    }

    /**
     * Looks up the row's four text views once per inflated layout; onBindViewHolder then only sets
     * their text and color.
     */
    public static class TransactionHolder extends RecyclerView.ViewHolder {
        private TextView dateText, timeText, amountText, reasonText;

        TransactionHolder(View view) {
            super(view);

            dateText = view.findViewById(R.id.text_date);
            timeText = view.findViewById(R.id.text_time);
            amountText = view.findViewById(R.id.text_amount);
            reasonText = view.findViewById(R.id.text_reason);
        }

    }
}
