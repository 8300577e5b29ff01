/*
 * Shows a bottom sheet announcing that the driver has arrived, with one button that only closes
 * it.
 */
package org.syvotor.android.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.syvotor.R;

public class DriverArriveDialog extends BottomSheetDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_driver_arrive, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The submit button does nothing except dismiss the sheet.
        requireView().findViewById(R.id.btnSubmit).setOnClickListener(v -> dismiss());
    }
}
