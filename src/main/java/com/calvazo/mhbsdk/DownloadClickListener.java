/*
 * Handles the download button on the detail screen. If MHB.hasUnexpiredEntry() is false, it shows
 * an error dialog whose button dismisses it and calls ApplicationExit.exitApplication. Otherwise,
 * when the owner's medicalInfoList has entries, it builds a DownloadRequest from the owner's
 * selections, puts it into an extra as Gson JSON, and starts ProductionDownloadSelectionActivity
 * for a result, which the owner's onActivityResult then handles. It reads the owner's activity,
 * gson, continueChoice and medicalInfoList fields directly, so the owner's onCreate must set them
 * before any click.
 */
package com.calvazo.mhbsdk;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calvazo.mhbsdk.dialog.DialogHelper;
import com.calvazo.mhbsdk.domain.CategorySelection;
import com.calvazo.mhbsdk.domain.DataYearMonth;
import com.calvazo.mhbsdk.domain.DownloadRequest;
import com.calvazo.mhbsdk.domain.MedicalDataHistory;
import com.calvazo.mhbsdk.domain.MedicalInfoData;

import java.util.ArrayList;
import java.util.List;

final class DownloadClickListener implements View.OnClickListener {
    DownloadClickListener(ProductionDetailActivity productionDetailActivity) {
        this.owner = productionDetailActivity;
    }

    /**
     * Set once by the constructor and used for Context, string resources, the Gson instance and
     * the selection data.
     */
    private ProductionDetailActivity owner;

    @Override
    public final void onClick(View v) {
        if (!MHB.hasUnexpiredEntry()){
            DialogInterface.OnClickListener proCloseListener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    ApplicationExit.exitApplication();
                }
            };

            DialogHelper.showErrorDialog(
                this.owner.activity,
                this.owner.getString(R.string.nhisdk_over_produce_number),
                this.owner.getString(R.string.nhisdk_login_failed_check),
                proCloseListener
            );
        } else if (owner.medicalInfoList != null && owner.medicalInfoList.size() > 0) {
            // With a null or empty medicalInfoList the click does nothing, since neither branch
            // applies.
            DownloadRequest downloadRequest = new DownloadRequest();

            // When continuing an earlier choice, the request carries a null category list instead
            // of any per-category selections.
            if (owner.continueChoice) {
                downloadRequest.setTitle("");
                downloadRequest.setCategories(null);
            } else {
                downloadRequest.setTitle("");

                // Adds one CategorySelection per MedicalInfoData, in list order, whatever it
                // holds.
                for (MedicalInfoData item : owner.medicalInfoList) {
                    CategorySelection category = new CategorySelection();

                    category.setCategory(item.getoCtgy());
                    // A partially selected category lists the year-month strings of every checked
                    // DataYearMonth across all its histories. For example, months A (checked), B
                    // (unchecked) and C (checked) give [A, C]. With no histories, selectedItems is
                    // never set.
                    if (!item.isAllSelect()) {
                        category.setTitle("");

                        if (item.getoDataHistory() != null && item.getoDataHistory().size() > 0) {
                            List<String> selectItems = new ArrayList<>();

                            for (MedicalDataHistory dataHistory : item.getoDataHistory()) {
                                for (DataYearMonth dataYearMonth : dataHistory.getDataYearMonthList()) {
                                    if (dataYearMonth.getCheck()) {
                                        selectItems.add(dataYearMonth.getYearMonth());
                                    }
                                }
                            }

                            category.setSelectedItems(selectItems);
                        }
                    } else {
                        category.setTitle("");
                        // A fully selected category sends null selected items rather than listing
                        // each month.
                        category.setSelectedItems(null);
                    }

                    // The list is created when the first category is added and appended to
                    // afterwards, so the request ends up holding every category in order.
                    List<CategorySelection> categoryList = downloadRequest.getCategories();

                    if (categoryList != null && categoryList.size() != 0) {
                        categoryList.add(category);
                        downloadRequest.setCategories(categoryList);
                    } else {
                        categoryList = new ArrayList<>();
                        categoryList.add(category);
                        downloadRequest.setCategories(categoryList);
                    }
                }
            }

            // The receiving activity has to read the JSON back under the same key that unscramble
            // produces.
            Bundle extras = new Bundle();
            extras.putString(
                unscramble(128, true, 16, "", 26).intern(),
                owner.gson.toJson(downloadRequest)
            );
            Intent intent = new Intent();
            intent.putExtras(extras);
            intent.setClass(owner.activity, ProductionDownloadSelectionActivity.class);
            // Uses the owner's shared requestCode so that the owner's onActivityResult recognises
            // this result.
            owner.activity.startActivityForResult(intent, ProductionDetailActivity.requestCode);
        }
    }
    /**
     * Reads the first length characters of text and shifts each one by mask minus 27, with char
     * arithmetic wrapping modulo 65536. It then rotates the result left by shift places and, if
     * swap is set, reverses it. For example, with length 5 and shift 2, [a b c d e] becomes [c d e
     * a b], and a swap then gives [b a e d c].
     */
    private static String unscramble(int mask, boolean swap, int shift, String text, int length) {
        char[] chars = (text != null ? text.toCharArray() : null);
        char[] buffer = new char[length];

        for (int i = 0; i < length; i++) {
            buffer[i] = (char) (chars[i] + mask);
            buffer[i] = (char) (buffer[i] - 27);
        }

        if (shift > 0) {
            char[] shifted = new char[length];
            System.arraycopy(buffer, 0, shifted, 0, length);
            int start = length - shift;
            System.arraycopy(shifted, 0, buffer, start, shift);
            System.arraycopy(shifted, shift, buffer, 0, start);
        }

        if (swap) {
            char[] swapped = new char[length];
            for (int i = 0; i < length; i++) {
                swapped[i] = buffer[length - i - 1];
            }
            buffer = swapped;
        }

        return new String(buffer);
    }
}
