/*
 * Shows the about screen by inflating its layout, setting the title and letting DetailsHelper fill
 * the company details into the info container.
 */
package org.syvotor.android.fragment.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.syvotor.R;
import org.syvotor.android.fragment.MainFragment;
import org.syvotor.android.helper.DetailsHelper;
import org.syvotor.constants.EnumConstants;

public class AboutFragment extends MainFragment
{
	@Override
	public EnumConstants.FRAGMENT get()
	{
		return EnumConstants.FRAGMENT.ABOUT;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		main = inflater.inflate(R.layout.fragment_about, container, false);
		setTitle(R.string.label_about);
		fillData();
		return main;
	}

	private void fillData()
	{
		// The helper writes into the layoutInfo container of the view inflated just before.
		new DetailsHelper(requireContext(), main.findViewById(R.id.layoutInfo)).fillCompanyData();
	}
}
