/*
 * Handles the confirm button on the data production screen. When the adapter's selection has
 * nothing checked, it shows a dialog asking the user to choose again. Otherwise it puts the
 * all-checked flag and the selected list into a Bundle and opens ProductionDetailActivity for a
 * result under requestCodeConfirm. DataProductionActivity.onActivityResult then handles that
 * result. The Bundle keys are built at run time by the block routine at the bottom.
 */
package com.calvazo.mhbsdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorrivel.BlowfishCharCipher;

import java.io.Serializable;

final class ConfirmClickListener implements View.OnClickListener {
    /**
     * Key words handed to BlowfishCharCipher; decode clones it on each call, so any change the
     * cipher makes to the key stays in the copy.
     */
    private static int[] cipherKey = {};
    private DataProductionActivity activity;

    ConfirmClickListener(DataProductionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (null != activity.dataAdapter) {
            if (null != activity.dataAdapter.getSelectedData()) {
                // isNothingSelected walks the nested history and month lists; an empty selection
                // gets a choice dialog instead of a push to the detail screen.
                if (DataProductionActivity.isNothingSelected(activity.dataAdapter.getSelectedData())){//選取為空
                    String msg = activity.getString(R.string.nhisdk_data_production_not_select_data);
                    String middleBtnMsg = activity.getString(R.string.nhisdk_data_production_re_choice);
                    activity.showChoiceDialog(msg,middleBtnMsg);
                }else{// push
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(decode(new int[]{}, 26).intern(), activity.dataAdapter.isAllChecked());
                    // The selected list is cast to Serializable, so the adapter must return a
                    // serializable List implementation or this cast throws.
                    bundle.putSerializable(decode(new int[]{}, 22).intern(),
                            (Serializable) activity.dataAdapter.getSelectedData());

                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(activity.activity, ProductionDetailActivity.class);
                    // Started from the stored activity reference with requestCodeConfirm, so the
                    // detail screen's answer arrives in DataProductionActivity.onActivityResult.
                    activity.activity.startActivityForResult(intent, DataProductionActivity.requestCodeConfirm);
                }
            }
        }
    }

    /**
     * 以區塊解密還原字串
     */
    private static String decode(int[] codes, int length) {
        char[] block = new char[4];
        // Each int carries two chars in its high and low 16 bits, so the output holds twice as
        // many chars as there are codes; codes are read in pairs, so their count must be even.
        char[] out = new char[codes.length << 1];
        int[] key = cipherKey.clone();
        for (int i = 0; i < codes.length; i += 2) {
            int high = codes[i];
            block[0] = (char) (high >> 16);
            block[1] = (char) high;
            int low = codes[i + 1];
            block[2] = (char) (low >> 16);
            block[3] = (char) low;
            // Each four-char block is passed through cryptBlock with the false flag, then copied
            // into the output at twice the code index.
            BlowfishCharCipher.cryptBlock(block, key, false);
            int pos = i << 1;
            out[pos] = block[0];
            out[pos + 1] = block[1];
            out[pos + 2] = block[2];
            out[pos + 3] = block[3];
        }
        // Only the first length chars are kept, dropping the tail of the last block; for example,
        // 4 codes give 8 chars and a length of 6 keeps 6.
        return new String(out, 0, length);
    }
}
