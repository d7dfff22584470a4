package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.prefs.PreferenceStore;

/**
 * The "Wallet" page of WalletActivity: the stored wallet balance.
 */
public class WalletFragment extends Fragment {
  private TextView balanceText;

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    View view = layoutInflater.inflate(com.galnofen.shrisairambus.R.layout.wallet_fragment, viewGroup, false);
    balanceText = (TextView) view.findViewById(com.galnofen.shrisairambus.R.id.text_wallet_balance);
    showBalance();
    return view;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // The balance may have been refreshed by the Transaction History page meanwhile.
    if (isVisibleToUser && balanceText != null) {
      showBalance();
    }
  }

  private void showBalance() {
    balanceText.setText("\u20b9 " + new PreferenceStore(getActivity()).getWalletBalance());
  }
}
