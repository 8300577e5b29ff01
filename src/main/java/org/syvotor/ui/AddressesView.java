/*
 * Shows a "from" and a "to" address, each as a label line and a text line, inside a layout
 * inflated into this container. Callers push addresses through setAddressFrom and setAddressTo,
 * which share one formatter. A readonly attribute read at construction either hides the two edit
 * buttons, or shows them and routes taps on each side's button, label and text to the listener's
 * matching callback.
 */
package org.syvotor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.syvotor.R;
import org.syvotor.android.interfaces.AddressFromMap;

public class AddressesView extends ConstraintLayout {

    /**
     * Callbacks fired when the user taps the from or to side while the view is editable; the view
     * holds at most one listener.
     */
    public interface OnEditClickListener {
        void onEditFromClick();

        void onEditToClick();
    }

    /**
     * Starts true and is changed only by setReadonly, which runs from readAttrs. The one-argument
     * constructor never reads attributes, so the value stays true there and button visibility is
     * left as the layout declares it.
     */
    private boolean isReadonly = true;
    /**
     * May be null. The click handlers read it on each tap, so a listener set or replaced after
     * construction still takes effect.
     */
    private OnEditClickListener editClickListener;

    public AddressesView(Context context) {
        super(context);
        inflate(context);
    }

    public AddressesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
        readAttrs(context, attrs);
    }

    public AddressesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
        readAttrs(context, attrs);
    }

    public AddressesView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        inflate(context);
        readAttrs(context, attrs);
    }

    public boolean isReadonly() {
        return isReadonly;
    }

    public OnEditClickListener getEditClickListener() {
        return editClickListener;
    }

    public void setEditClickListener(final OnEditClickListener editClickListener) {
        this.editClickListener = editClickListener;
    }

    public void setAddressFrom(AddressFromMap addressFrom) {
        setAddress(R.id.textLabelFrom, R.id.textFrom, R.string.template_from, addressFrom);
    }

    public void setAddressTo(AddressFromMap addressTo) {
        setAddress(R.id.textLabelTo, R.id.textTo, R.string.template_to, addressTo);
    }

    /**
     * Fills one label/text pair. For an establishment with a non-empty comment, the template gets
     * "province, full address" and the text line shows the comment. Otherwise the template gets
     * only the province and the text line shows the full address. A null address blanks both
     * lines.
     */
    private void setAddress(int labelViewId, int textViewId, int templateResId, AddressFromMap address) {
        final TextView textLabel = findViewById(labelViewId);
        final TextView text = findViewById(textViewId);
        if (address != null) {
            if (address.isEstablishment() && !TextUtils.isEmpty(address.getComment())) {
                textLabel.setText(getResources().getString(templateResId, String.format("%s, %s", address.getProvince(), address.getAddressFull())));
                text.setText(address.getComment());
            } else {
                textLabel.setText(getResources().getString(templateResId, address.getProvince()));
                text.setText(address.getAddressFull());
            }
        } else {
            textLabel.setText("");
            text.setText("");
        }
    }

    private void inflate(final Context context) {
        // Inflates the layout with this view as root, so the child ids used by the other methods
        // resolve; every constructor does this before readAttrs, which looks those children up.
        inflate(context, R.layout.view_addresses, this);
    }

    private void readAttrs(final Context context, final AttributeSet attrs) {
        // Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AddressesView, 0, 0);

        // The readonly attribute defaults to true when absent, and recycling in finally releases
        // the TypedArray even if reading throws.
        try {
            // Readonly
            setReadonly(a.getBoolean(R.styleable.AddressesView_readonly, true));
        } finally {
            a.recycle();
        }
    }

    /**
     * Called only from readAttrs, so the mode is fixed once construction finishes.
     */
    private void setReadonly(boolean readonly) {
        isReadonly = readonly;
        if (readonly) {
            findViewById(R.id.btnEditFrom).setVisibility(GONE);
            findViewById(R.id.btnEditTo).setVisibility(GONE);
        } else {
            // Handlers
            final OnClickListener onEditFromClickListener = view -> {
                if (editClickListener != null) {
                    editClickListener.onEditFromClick();
                }
            };
            final OnClickListener onEditToClickListener = view -> {
                if (editClickListener != null) {
                    editClickListener.onEditToClick();
                }
            };
            final View btnEditFrom = findViewById(R.id.btnEditFrom);
            final View btnEditTo = findViewById(R.id.btnEditTo);
            // From
            btnEditFrom.setVisibility(VISIBLE);
            btnEditFrom.setOnClickListener(onEditFromClickListener);
            // To
            btnEditTo.setVisibility(VISIBLE);
            btnEditTo.setOnClickListener(onEditToClickListener);
            // Linked fields
            findViewById(R.id.textLabelFrom).setOnClickListener(onEditFromClickListener);
            // Taps on each side's label and text reuse that side's edit-button handler, so the
            // whole row acts as an edit control.
            findViewById(R.id.textFrom).setOnClickListener(onEditFromClickListener);
            findViewById(R.id.textLabelTo).setOnClickListener(onEditToClickListener);
            findViewById(R.id.textTo).setOnClickListener(onEditToClickListener);
        }
    }
}
