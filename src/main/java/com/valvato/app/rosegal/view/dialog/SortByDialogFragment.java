/*
 * Shows a single-choice "sort by" dialog with six options and reports the selected index when OK
 * is pressed. The static show methods create the fragment and set the initial sortType directly on
 * the instance, optionally with a target fragment and request code for the callback.
 * onCreateDialog wires each option to store its index in sortType and move the check drawable onto
 * itself, marks the initial option, and builds the dialog. OK sends sortType to a
 * DialogResultListener if one is found, and otherwise to an IndexCallback; Cancel just closes.
 */
package com.valvato.app.rosegal.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.view.fragments.listener.IndexCallback;
import com.valvato.library.util.ResourceUtil;
import com.valvato.library.view.dialog.base.BaseDialogFragment;
import com.valvato.library.view.dialog.base.DialogResultListener;

public class SortByDialogFragment extends BaseDialogFragment {

    private TextView hotText;
    private TextView newText;
    private TextView lowToHighText;
    private TextView highToLowText;
    private TextView reviewsText;
    private TextView recommendedText;
    public static String TAG = "GoodsByCatIdSortByDialogFragment";
    private Drawable selectedDrawable;
    /**
     * Index of the chosen option: 0 hot, 1 new, 2 price low to high, 3 high to low, 4 reviews, 5
     * recommended, matching the click handlers and the initial switch below.
     */
    private int sortType = 0;

    public static void showSortDialog(FragmentManager fragmentManager, int sortType) {
        SortByDialogFragment sortByDialogFragment = new SortByDialogFragment();
        sortByDialogFragment.sortType = sortType;
        sortByDialogFragment.show(fragmentManager, TAG);
    }

    /**
     * 支持Fragment回调的方法
     *
     * @param fragmentManager FragmentManager
     * @param fragment        需要收到回调的Fragment
     * @param requestCode     请求码
     * @param sortType        初始选中的属性值
     */
    public static void showSortDialogForTarget(FragmentManager fragmentManager, Fragment fragment, int requestCode,
                                               int sortType) {
        SortByDialogFragment sortByDialogFragment = new SortByDialogFragment();
        sortByDialogFragment.sortType = sortType;
        // The target fragment and request code are what findListener and requestCode rely on when
        // the result is delivered.
        sortByDialogFragment.setTargetFragment(fragment, requestCode);
        sortByDialogFragment.show(fragmentManager, TAG);
    }

    @Override
    protected String getLogTag() {
        return getClass().getSimpleName();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_goods_category_sort, null);
        hotText = (TextView) view.findViewById(R.id.tv_hot);
        newText = (TextView) view.findViewById(R.id.tv_new);
        lowToHighText = (TextView) view.findViewById(R.id.tv_low_to_high);
        highToLowText = (TextView) view.findViewById(R.id.tv_high_to_low);
        reviewsText = (TextView) view.findViewById(R.id.tv_reviews);
        recommendedText = (TextView) view.findViewById(R.id.tv_recommended);
        // One drawable instance is shared by all six rows; only one row shows it at a time,
        // because each click clears the other five.
        selectedDrawable = ResourceUtil.getDrawable(R.drawable.item_selected);
        // setCompoundDrawables draws with the drawable's existing bounds, so they are set here to
        // its minimum size; without that the check mark would have zero size.
        Rect bounds = new Rect(0, 0, selectedDrawable.getMinimumWidth(), selectedDrawable.getMinimumHeight());
        selectedDrawable.setBounds(bounds);

        // Each handler records its own index and puts the check mark on its row only, so the
        // highlight always matches sortType.
        hotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortType = 0;
                hotText.setCompoundDrawables(null, null, selectedDrawable, null);
                newText.setCompoundDrawables(null, null, null, null);
                lowToHighText.setCompoundDrawables(null, null, null, null);
                highToLowText.setCompoundDrawables(null, null, null, null);
                reviewsText.setCompoundDrawables(null, null, null, null);
                recommendedText.setCompoundDrawables(null, null, null, null);
            }
        });
        newText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortType = 1;
                hotText.setCompoundDrawables(null, null, null, null);
                newText.setCompoundDrawables(null, null, selectedDrawable, null);
                lowToHighText.setCompoundDrawables(null, null, null, null);
                highToLowText.setCompoundDrawables(null, null, null, null);
                reviewsText.setCompoundDrawables(null, null, null, null);
                recommendedText.setCompoundDrawables(null, null, null, null);
            }
        });
        lowToHighText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortType = 2;
                hotText.setCompoundDrawables(null, null, null, null);
                newText.setCompoundDrawables(null, null, null, null);
                lowToHighText.setCompoundDrawables(null, null, selectedDrawable, null);
                highToLowText.setCompoundDrawables(null, null, null, null);
                reviewsText.setCompoundDrawables(null, null, null, null);
                recommendedText.setCompoundDrawables(null, null, null, null);
            }
        });
        highToLowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortType = 3;
                hotText.setCompoundDrawables(null, null, null, null);
                newText.setCompoundDrawables(null, null, null, null);
                lowToHighText.setCompoundDrawables(null, null, null, null);
                highToLowText.setCompoundDrawables(null, null, selectedDrawable, null);
                reviewsText.setCompoundDrawables(null, null, null, null);
                recommendedText.setCompoundDrawables(null, null, null, null);
            }
        });
        reviewsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortType = 4;
                hotText.setCompoundDrawables(null, null, null, null);
                newText.setCompoundDrawables(null, null, null, null);
                lowToHighText.setCompoundDrawables(null, null, null, null);
                highToLowText.setCompoundDrawables(null, null, null, null);
                reviewsText.setCompoundDrawables(null, null, selectedDrawable, null);
                recommendedText.setCompoundDrawables(null, null, null, null);
            }
        });
        recommendedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortType = 5;
                hotText.setCompoundDrawables(null, null, null, null);
                newText.setCompoundDrawables(null, null, null, null);
                lowToHighText.setCompoundDrawables(null, null, null, null);
                highToLowText.setCompoundDrawables(null, null, null, null);
                reviewsText.setCompoundDrawables(null, null, null, null);
                recommendedText.setCompoundDrawables(null, null, selectedDrawable, null);
            }
        });

        // Marks the row given by the caller; a value outside 0 to 5 leaves every row unmarked
        // while sortType keeps that value.
        switch (sortType) {
            case 0:
                hotText.setCompoundDrawables(null, null, selectedDrawable, null);
                break;
            case 1:
                newText.setCompoundDrawables(null, null, selectedDrawable, null);
                break;
            case 2:
                lowToHighText.setCompoundDrawables(null, null, selectedDrawable, null);
                break;
            case 3:
                highToLowText.setCompoundDrawables(null, null, selectedDrawable, null);
                break;
            case 4:
                reviewsText.setCompoundDrawables(null, null, selectedDrawable, null);
                break;
            case 5:
                recommendedText.setCompoundDrawables(null, null, selectedDrawable, null);
                break;
            default:
                break;
        }

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // A DialogResultListener takes priority and receives the request code with
                        // the index; an IndexCallback is only tried when none is found, and if
                        // neither exists the choice is dropped.
                        DialogResultListener dialogListener = findListener(DialogResultListener.class);
                        if (dialogListener != null) {
                            dialogListener.onDialogResult(requestCode, sortType);
                        } else {
                            IndexCallback callback = findListener(IndexCallback.class);
                            if (callback != null) {
                                callback.onIndexChanged(sortType);
                            }
                        }
                        // The dialog is closed whether or not any listener received the result.
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .setTitle(R.string.sort_by_title)
                .create();
    }

}
