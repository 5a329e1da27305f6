/*
 * Routes clicks from the bottom sheet's views by id. Close and sure both dismiss the sheet fetched
 * from the fragment; sure then stores the two radio choices on the fragment before applying the
 * theme. The radio groups are read at click time, so the latest checks count.
 */
package com.obraren.callshow.fragment;

import android.view.View;
import android.widget.RadioGroup;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obraren.callshow.R;

import unnamed.PermissionLogger;

/**
 * The select dialog's buttons: close dismisses it; sure (and the guide's sure) reads the two
 * choices, who the theme is for and which ring, and applies the theme; a tap on the guide hides it.
 */
class ThemeSelectClickListener implements View.OnClickListener {
    private final RecommendShowFragment fragment;
    private final RadioGroup radioGroupRing;
    private final RadioGroup radioGroupType;

    ThemeSelectClickListener(RecommendShowFragment fragment, RadioGroup radioGroupRing, RadioGroup radioGroupType) {
        this.fragment = fragment;
        this.radioGroupRing = radioGroupRing;
        this.radioGroupType = radioGroupType;
    }

    @Override
    public void onClick(View v) {
        // Fetched on each click rather than kept, and null-checked, so sure still applies the
        // theme when there is no sheet.
        BottomSheetDialog dialog = RecommendShowFragment.getSelectDialog(fragment);
        int id = v.getId();
        if (id == R.id.btn_close) {
            PermissionLogger.trackDialogClick("首页-推荐", 13, "关闭");
            if (dialog != null) {
                dialog.dismiss();
            }
        } else if (id == R.id.btn_sure || id == R.id.btn_sure_guide) {
            PermissionLogger.trackDialogClick("首页-推荐", 13, "确定");
            if (dialog != null) {
                dialog.findViewById(R.id.guide_view).setVisibility(View.GONE);
                dialog.dismiss();
            }
            // The default setting is used unless the contact radio is checked: any other checked
            // button, or none (id -1), counts as default.
            RecommendShowFragment.setUseDefaultSetting(fragment,
                    radioGroupType.getCheckedRadioButtonId() != R.id.radio_type_contact);
            // Likewise, the device ring is kept unless the theme-ring radio is checked; what
            // setKeepDeviceRing returns is passed on to applyTheme.
            boolean keepDeviceRing = RecommendShowFragment.setKeepDeviceRing(fragment,
                    radioGroupRing.getCheckedRadioButtonId() != R.id.radio_ring_theme);
            RecommendShowFragment.applyTheme(fragment, keepDeviceRing);
        } else if (id == R.id.guide_view) {
            v.setVisibility(View.GONE);
        }
    }
}
