package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.prefs.PreferenceStore;

/**
 * The "Wallet" page of WalletActivity: whose wallet it is (the registered customer). The balance
 * is shown by WalletActivity above the tabs.
 */
public class WalletFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View view = layoutInflater.inflate(com.galnofen.shrisairambus.R.layout.wallet_fragment, viewGroup, false);
    // Name, phone and e-mail come from the stored registration and are shown on three lines.
    PreferenceStore sessionManager = new PreferenceStore(getActivity());
    ((TextView) view.findViewById(com.galnofen.shrisairambus.R.id.text_wallet_holder)).setText(sessionManager.getRegName()
        + "\n" + sessionManager.getRegPhone() + "\n" + sessionManager.getRegEmail());
    return view;
  }
}
