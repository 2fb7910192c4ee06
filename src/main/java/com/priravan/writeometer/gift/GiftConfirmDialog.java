package com.priravan.writeometer.gift;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.priravan.writeometer.R;

/**
 * Class used as a dialog to confirm if an user is sure
 * a gift needs to be removed or bought
 * The dialog is about a gift so it needs to be initiated
 * with an instance to such a gift.
 */
public class GiftConfirmDialog extends DialogFragment {



    /**
     * Creates a purchase confirmation dialog
     * @param fragment the calling fragment
     * @param gift the gift to be purchased
     * @return the new dialog
     */
    public static GiftConfirmDialog newBuyDialog(GiftsFragment fragment, Gift gift) {
        // request code 2: buy
        return newInstance(fragment, 2, gift);
    }

    /**
     * Creates a delete confirmation dialog
     * @param fragment the calling fragment
     * @param gift the gift to be deleted
     * @return the new dialog
     */
    public static GiftConfirmDialog newDeleteDialog(GiftsFragment fragment, Gift gift) {
        // request code 1: delete
        return newInstance(fragment, 1, gift);
    }

    /**
     * The target fragment and request code are restored after recreation. Keeping the gift in the
     * arguments lets it survive too.
     */
    private static GiftConfirmDialog newInstance(GiftsFragment fragment,
                                                 int requestCode, Gift gift) {
        GiftConfirmDialog dialog = new GiftConfirmDialog();
        dialog.setTargetFragment(fragment, requestCode);

        // store the gift to be deleted/bought as a dialog arg
        Bundle args = new Bundle();
        args.putParcelable("gift", gift);
        dialog.setArguments(args);

        return dialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message ;
        String positiveButton ;
        // Rebuilt through ParcelableGift.CREATOR, so this is a snapshot of the gift when the
        // dialog opened.
        final Gift gift = getArguments().getParcelable("gift");
        // 1 means delete and 2 means buy, as set by the factories. Any other value throws here and
        // in the click handler.
        final int requestCode = getTargetRequestCode();

        switch(requestCode) {
            case 1: // delete
                positiveButton = getString(R.string.delete);
                message = getString(R.string.gift_msg_delete);
                break;
            case 2: // buy
                positiveButton = getString(R.string.gift_button_buy);
                // The buy dialog shows no message, only the name and cost view.
                message = null;
                break;
            default:
                // this should never happen
                throw new RuntimeException("invalid reqCode " + requestCode);
        }

        // Inflated with no parent because the dialog supplies its own container.
        View contentView = LayoutInflater.from(getActivity())
                .inflate(R.layout.gift_buy_delete, null);
        // edit the label and it's value, contained inside the layout
        ((TextView) contentView.findViewById(R.id.giftBuyName)).setText(gift.getName());

        ((TextView) contentView.findViewById(R.id.giftBuyCost)).setText(
                getString(R.string.gift_cost_label)
                + getResources().getQuantityString(R.plurals.guava, gift.getCost(), gift.getCost()));

        // The cost line picks the plural form from the cost itself, e.g. a cost of 1 uses the
        // singular guava string.
        return new AlertDialog.Builder(getActivity())
                .setView(contentView)
                .setMessage(message)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The target is looked up at click time, so after recreation it refers to
                        // the current fragment instance. Buying does not recheck the balance.
                        GiftsFragment fragment = (GiftsFragment) getTargetFragment();
                        switch(requestCode) {
                            case 1: // delete
                                fragment.deleteGift(gift);
                                break;
                            case 2: // buy
                                fragment.purchase(gift);
                                break;
                            default:
                                // this should never happen
                                throw new RuntimeException("invalid reqCode " + requestCode);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
