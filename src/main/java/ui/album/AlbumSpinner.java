/*
 * Drives an album picker: a label TextView shows the current album name and, when tapped or
 * dragged, opens a modal list popup filled from a CursorAdapter. Choosing a row moves the
 * adapter's cursor there, builds an AlbumItem from it, shows its display name on the label and
 * then forwards the choice to the registered listener. setLabelView and setAdapter must both be
 * called before the label is tapped or a position is selected, since those paths use label and
 * adapter.
 */
package ui.album;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;

import com.zhihu.matisse.R;

import model.AlbumItem;
import utils.FeatureCheck;

public class AlbumSpinner {

    public ListPopupWindow popupWindow;
    public CursorAdapter adapter;
    public AdapterView.OnItemSelectedListener itemSelectedListener;

    public TextView label;

    public AlbumSpinner(Context context) {
        popupWindow = new ListPopupWindow(context, null, R.attr.listPopupWindowStyle);
        popupWindow.setModal(true);
        // Sizes are in dp scaled by screen density: 216 dp wide, shifted 16 dp right and 48 dp up;
        // at density 2.0 that is 432, 32 and -96 pixels.
        float density = context.getResources().getDisplayMetrics().density;
        popupWindow.setContentWidth((int) (216 * density));
        popupWindow.setHorizontalOffset((int) (16 * density));
        popupWindow.setVerticalOffset((int) (-48 * density));
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                updateSelection(parent.getContext(), position);
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(parent, view, position, id);
                }
            }
        });
    }

    /**
     * The popup is dismissed first, then the album at position is read from the adapter's cursor.
     * The first time the label is shown it fades in from transparent over the long animation time
     * when FeatureCheck.isSupported() is true; otherwise it just appears.
     */
    public final void updateSelection(Context context, int position) {
        popupWindow.dismiss();
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(position);
        String albumName = AlbumItem.valueOf(cursor).getDisplayName(context);
        if (label.getVisibility() == View.VISIBLE) {
            label.setText(albumName);
        } else {
            if (FeatureCheck.isSupported()) {
                label.setAlpha(0.0f);
                label.setVisibility(View.VISIBLE);
                label.setText(albumName);
                label.animate()
                        .alpha(1.0f)
                        .setDuration(
                                context.getResources()
                                        .getInteger(android.R.integer.config_longAnimTime))
                        .start();
            } else {
                label.setVisibility(View.VISIBLE);
                label.setText(albumName);
            }
        }
    }

    public void setAdapter(CursorAdapter adapter) {
        popupWindow.setAdapter(adapter);
        this.adapter = adapter;
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public void setAnchorView(View anchorView) {
        popupWindow.setAnchorView(anchorView);
    }

    public void setLabelView(TextView view) {
        this.label = view;

        // tint the dropdown drawable with the theme's album element color
        Drawable dropdownDrawable = view.getCompoundDrawables()[2];
        TypedArray ta = view.getContext().getTheme().obtainStyledAttributes(
                new int[]{R.attr.album_element_color});
        int elementColor = ta.getColor(0, 0);
        ta.recycle();
        dropdownDrawable.setColorFilter(elementColor, PorterDuff.Mode.SRC_IN);

        // Hidden until updateSelection first shows it.
        label.setVisibility(View.GONE);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Resources resources = v.getResources();
                int px = resources.getDimensionPixelSize(R.dimen.album_item_height);
                // At most six rows are shown: with a 60 px row height, 10 albums give 360 px and 4
                // albums give 240 px.
                popupWindow.setHeight(adapter.getCount() > 6 ? px * 6 : px * adapter.getCount());
                popupWindow.show();
            }
        });
        label.setOnTouchListener(popupWindow.createDragToOpenListener(label));
    }

    public void selectPosition(Context context, int position) {
        // This path skips the click listener, so itemSelectedListener is not called.
        popupWindow.setSelection(position);
        updateSelection(context, position);
    }
}
