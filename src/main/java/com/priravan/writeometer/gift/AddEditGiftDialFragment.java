/*
 * Shows a dialog that adds a gift or edits one, and passes the result to the target GiftsFragment.
 * The target request code picks the mode: newAddInstance sets 3 for adding, and newEditInstance
 * sets 4 for editing and puts the gift in the arguments. The cost counter lives in the cost field,
 * survives recreation through onSaveInstanceState, and changes through the plus and minus views
 * bound with ButterKnife. The positive button reads both fields, rejects an empty name with a
 * toast, and otherwise calls addGift or editGift on the target.
 */
package com.priravan.writeometer.gift;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priravan.writeometer.R;

public class AddEditGiftDialFragment extends DialogFragment {
    @Bind(R.id.giftAddName)TextView mNameTv;
    @Bind(R.id.giftAddCost)TextView mCostTv;

    /**
     * Cost shown in the dialog. The plus and minus handlers keep it between 1 and 99.
     */
    private int cost = 1;

    public static AddEditGiftDialFragment newAddInstance(GiftsFragment fragment) {
        AddEditGiftDialFragment dial = new AddEditGiftDialFragment();
        dial.setTargetFragment(fragment, 3);
        return dial;
    }

    public static AddEditGiftDialFragment newEditInstance(Fragment fragment, Gift gift) {
        AddEditGiftDialFragment dial = new AddEditGiftDialFragment();
        dial.setTargetFragment(fragment, 4);

        Bundle args = new Bundle();
        args.putParcelable("gift", gift);
        dial.setArguments(args);
        return dial;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restoring here, before onCreateDialog, lets a recreated dialog keep the adjusted
            // cost instead of reloading the gift's cost.
            cost = savedInstanceState.getInt("cost", 1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("cost", cost);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Gift gift = getArguments() != null ? getArguments().<Gift>getParcelable("gift") : null;

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.gift_add_edit, null);
        ButterKnife.bind(this, view);

        // The listener below compares against this final copy to choose between adding and
        // editing.
        final int requestCode = getTargetRequestCode();

        String button;
        switch(requestCode) {
            case 3:
                button = getString(R.string.gift_button_add);
                break;
            case 4:
                button = getString(R.string.gift_button_edit);

                // The form is filled from the gift only on first creation; after recreation the
                // restored cost stands.
                if (savedInstanceState == null) {
                    assert gift != null;

                    mNameTv.setText(gift.getName());
                    cost = gift.getCost();
                }

                break;
            default:
                // Any other code means the dialog was built without either factory method.
                throw new RuntimeException("invalid reqCode " + requestCode);
        }

        mCostTv.setText(String.valueOf(cost));

        // Final copy so the anonymous listener can capture the gift.
        final Gift giftToEdit = gift;

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = mNameTv.getText().toString().trim();
                        // parseCost turns text that is not a number into a cost of 1.
                        int cost = parseCost(mCostTv.getText().toString());

                        // A blank name shows only a toast, and AlertDialog still dismisses the
                        // dialog after this click.
                        if (name.length() == 0) {
                            Toast.makeText(getActivity(), R.string.gift_name_error, Toast.LENGTH_SHORT).show();
                        } else if (requestCode == 3) {
                            addGift(name, cost);
                        } else {
                            assert giftToEdit != null;
                            editGift(giftToEdit.getId(), name, cost);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.giftPlus)
    void onPlusClick() {
        // 99 is the upper bound; further clicks leave the cost and its text unchanged.
        if (cost < 99) {
            cost++;
            mCostTv.setText(String.valueOf(cost));
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.giftMinus)
    void onMinusClick() {
        // The cost never drops below 1.
        if (cost > 1) {
            cost--;
            mCostTv.setText(String.valueOf(cost));
        }
    }

    private int parseCost(String costString) {
        int cost;
        try {
            cost = Integer.parseInt(costString);
        } catch (NumberFormatException e) {
            cost = 1;
        }

        return cost;
    }

    private void addGift(String name, int cost) {
        // The target fragment must be a GiftsFragment; a target of any other type throws
        // ClassCastException here.
        GiftsFragment fragment = (GiftsFragment) getTargetFragment();
        fragment.addGift(name, cost);
    }

    private void editGift(long id, String name, int cost) {
        GiftsFragment fragment = (GiftsFragment) getTargetFragment();
        fragment.editGift(id, name, cost);
    }
}
