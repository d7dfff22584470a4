/*
 * Loads the user's wallet transactions from a SOAP service, shows them in a list, and pushes the
 * balance to WalletActivity's static view. onCreateView reads the user id: with 0 it shows a login
 * prompt and makes no request; otherwise it shows a blocking progress dialog and starts
 * WalletDetailsTask. The task calls WebServiceClient off the main thread, then on the main thread
 * dismisses the dialog and hands the XML reply to parseTransactions, which fills the transactions
 * field and sets the balance. The adapter is created only after parsing, and only when at least
 * one row came back.
 */
package app.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.ActivityTransitions;
import model.Transaction;
import app.net.SoapRequestBuilder;
import app.net.WebServiceClient;
import app.prefs.PreferenceStore;
import ui.adapter.TransactionHistoryAdapter;

import com.galnofen.shrisairambus.activity.InternetErrorActivity;
import com.galnofen.shrisairambus.activity.LoginActivity;
import com.galnofen.shrisairambus.activity.WalletActivity;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TransactionHistoryFragment extends Fragment {
  private RecyclerView recyclerView;
  private TransactionHistoryAdapter adapter;
  /**
   * Replaced by a new list on each parseTransactions call; onPostExecute reads it right after that
   * call.
   */
  private List<Transaction> transactions;
  private ProgressDialog progressDialog;
  private PreferenceStore sessionManager;
  private Dialog dialog;
  private int userId;
  /**
   * Builds the request envelope that onCreateView passes as the task's second argument.
   */
  private final SoapRequestBuilder encoder = new SoapRequestBuilder();
  private final WebServiceClient webClient = new WebServiceClient();

  /**
   * Background call for one named service request; the name picks the handling in onPostExecute.
   */
  public class WalletDetailsTask extends AsyncTask<String, Void, String> {
    String requestName;

    public WalletDetailsTask(String requestName) {
      this.requestName = requestName;
    }

    @Override
    protected String doInBackground(String... args) {
      this.requestName = args[0];
      return TransactionHistoryFragment.this.webClient.callService(args[0], args[1]);
    }

    @Override
    protected void onPostExecute(String result) {
      // The reply is dropped once the fragment is detached (the user left the wallet screen).
      if (TransactionHistoryFragment.this.getActivity() == null) {
        return;
      }
      // An empty response is treated as a network failure and opens the error screen; result must not
      // be null here.
      if (result.equals("")) {
        // dismiss is wrapped because it can throw once the dialog's window is gone, and any such
        // failure is ignored.
        if (TransactionHistoryFragment.this.progressDialog != null && TransactionHistoryFragment.this.progressDialog.isShowing()) {
          try {
            TransactionHistoryFragment.this.progressDialog.dismiss();
          } catch (Exception e) {
          }
        }
        Intent intent = new Intent(TransactionHistoryFragment.this.getActivity(), InternetErrorActivity.class);
        // Tags the intent with this class's name under the "caller" extra.
        intent.putExtra("caller", "TransactionHistoryFragment");
        TransactionHistoryFragment.this.startActivity(intent);
        return;
      }
      // Only the wallet details request is handled; a reply for any other name gets only the
      // checks above.
      if (this.requestName.equals("ITSWalletDetails")) {
        if (TransactionHistoryFragment.this.progressDialog != null && TransactionHistoryFragment.this.progressDialog.isShowing()) {
          try {
            TransactionHistoryFragment.this.progressDialog.dismiss();
          } catch (Exception e) {
          }
        }
        TransactionHistoryFragment.this.parseTransactions(result, "ITSWalletTranscationDetail");
        // With no parsed rows the list is cleared and a toast shown, while parseTransactions has
        // already set the balance text to "₹ 0".
        if (TransactionHistoryFragment.this.transactions.size() > 0) {
          TransactionHistoryFragment.this.recyclerView.setAdapter(TransactionHistoryFragment.this.adapter = new TransactionHistoryAdapter(TransactionHistoryFragment.this.getActivity(), TransactionHistoryFragment.this.transactions));
        } else {
          Toast.makeText(TransactionHistoryFragment.this.getActivity(), "No Data Found", Toast.LENGTH_SHORT).show();
          TransactionHistoryFragment.this.recyclerView.setAdapter(null);
        }
      }
    }
  }

  @Override
  public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
    View rootView = layoutInflater.inflate(com.galnofen.shrisairambus.R.layout.transaction_history_fragment, viewGroup, false);
    recyclerView = (RecyclerView) rootView.findViewById(com.galnofen.shrisairambus.R.id.recycler_transaction);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getActivity());
    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    sessionManager = new PreferenceStore(this.getActivity());
    int userId = sessionManager.getUserId();
    this.userId = userId;
    // With user id 0 the wallet request is skipped and a login prompt is shown instead.
    if (userId == 0) {
      Dialog dialog = new Dialog(getActivity());
      this.dialog = dialog;
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.dialog.setContentView(com.galnofen.shrisairambus.R.layout.exitdialog);
      // Not cancelable, so the prompt closes only through one of its two buttons.
      this.dialog.setCancelable(false);
      ((TextView) this.dialog.findViewById(com.galnofen.shrisairambus.R.id.txtTitle)).setText(getResources().getString(com.galnofen.shrisairambus.R.string.walletlogindialog));
      Button positiveButton = (Button) this.dialog.findViewById(com.galnofen.shrisairambus.R.id.btnPositive);
      positiveButton.setText(getResources().getString(com.galnofen.shrisairambus.R.string.login));
      Button negativeButton = (Button) this.dialog.findViewById(com.galnofen.shrisairambus.R.id.btnNegative);
      positiveButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.cancel();
          // The coded flag, the registration fields and the login flag are all cleared before the
          // login screen starts.
          sessionManager.setCoded(false);
          sessionManager.saveRegistration(false, "", "", "");
          sessionManager.setLoggedIn(false);
          Intent intent = new Intent(getActivity(), LoginActivity.class);
          // NEW_TASK together with CLEAR_TASK makes the login screen replace the whole back stack.
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          TransactionHistoryFragment.this.startActivity(intent);
          getActivity().finish();
          ActivityTransitions.applyTransition(getActivity());
        }
      });
      negativeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Dismissing the prompt also finishes the host activity, so the user never sees this
          // list without a user id.
          dialog.cancel();
          getActivity().finish();
        }
      });
      this.dialog.show();
    } else {
      try {
        this.progressDialog = new ProgressDialog(getActivity());
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setMessage(getString(com.galnofen.shrisairambus.R.string.loading));
        // Non-cancelable, so it stays up until onPostExecute dismisses it; a failure to show it is
        // ignored.
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
      } catch (Exception e) {
      }
      // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of queuing on
      // the serial default; the name appears twice because doInBackground reads it again from
      // args[0].
      new WalletDetailsTask("ITSWalletDetails").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ITSWalletDetails", encoder.buildWalletDetailsEnvelope(85, sessionManager.getRegPhone(), sessionManager.getRegEmail(), "API_KEY_PLACEHOLDER"));
    }
    return rootView;
  }

  /**
   * Builds a Transaction for each element named tagName and then updates the stored and shown
   * balance; it writes to a view, so it runs from onPostExecute on the main thread.
   */
  public void parseTransactions(final String xml, final String tagName) {
    NodeList nodes = webClient.parseXml(xml).getElementsByTagName(tagName);
    transactions = new ArrayList<>();
    if (nodes.getLength() > 0) {
      for (int i = 0; i <= nodes.getLength(); i++) {
        Transaction transaction = new Transaction();
        Element element = (Element) nodes.item(i);
        if (element != null) {
          // Each field has its own try: a missing child makes item(0) null, getTextContent then
          // throws, and only that field stays unset while the row is still added.
          try {
            transaction.setCreditAmount(element.getElementsByTagName("Credit").item(0).getTextContent());
          } catch (Exception e) {
          }
          try {
            transaction.setDebitAmount(element.getElementsByTagName("Debit").item(0).getTextContent());
          } catch (Exception e) {
          }
          try {
            transaction.setTransactionType(element.getElementsByTagName("DebitCreditStatus").item(0).getTextContent());
          } catch (Exception e) {
          }
          try {
            transaction.setDateTime(element.getElementsByTagName("TransDate").item(0).getTextContent());
          } catch (Exception e) {
          }
          try {
            transaction.setReason(element.getElementsByTagName("Details").item(0).getTextContent());
          } catch (Exception e) {
          }
          try {
            transaction.setPayableAmount(element.getElementsByTagName("JM_PayableAmount").item(0).getTextContent());
          } catch (Exception e) {
          }
          transactions.add(transaction);
        }
      }
    }
    String balanceText;
    // Example: if the first row's JM_PayableAmount is "150", that string is saved as the wallet
    // balance and the text becomes "₹ " followed by the balance read back from the store; with no
    // rows the text is "₹ 0" and the stored balance is left unchanged.
    if (transactions == null || transactions.size() <= 0) {
      balanceText = "₹ 0";
    } else {
      sessionManager.setWalletBalance(transactions.get(0).getPayableAmount());
      balanceText = "₹ " + sessionManager.getWalletBalance();
    }
    // Writes into WalletActivity's static view, so that activity must have set it before this
    // runs.
    WalletActivity.walletBalanceView.setText(balanceText);
  }
}
