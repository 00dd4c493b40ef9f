package org.cyririo.eshterakyar.Activiy;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;

import org.cyririo.eshterakyar.Frgment.MoshtarakFolderEshterakInfo;
import org.cyririo.eshterakyar.Frgment.MoshtarakFolderGhabzList;
import org.cyririo.eshterakyar.R;

/**
 * The subscriber's folder: the subscription's info page and its bills page, as two tabs over one
 * container. Opened with the extras "EshterakId" and "PersonId" (long, 0 when absent).
 */
public class MoshtarakFolderActivity extends BaseActivity {

    /**
     * Read by MoshtarakFolderGhabzList when its view is created, so it is set before the
     * fragments are added.
     */
    public static long EshterakId = 0;
    private long PersonId = 0;
    private MoshtarakFolderEshterakInfo FragmentEshterakInfo;
    private MoshtarakFolderGhabzList FragmentGhabzList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moshtarak_folder);

        EshterakId = getIntent().getLongExtra("EshterakId", 0);
        PersonId = getIntent().getLongExtra("PersonId", 0);

        // Both fragments are added once and then only shown or hidden, so neither is inflated a
        // second time. After a recreation the fragment manager has already restored them.
        final FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentEshterakInfo = (MoshtarakFolderEshterakInfo) fragmentManager.findFragmentByTag("MoshtarakFolder-EshterakInfo");
        FragmentGhabzList = (MoshtarakFolderGhabzList) fragmentManager.findFragmentByTag("MoshtarakFolder-GhabzList");
        if (FragmentEshterakInfo == null) {
            FragmentEshterakInfo = new MoshtarakFolderEshterakInfo();
            FragmentGhabzList = new MoshtarakFolderGhabzList();
            fragmentManager.beginTransaction()
                    .add(R.id.frame_moshtarakFolder, FragmentEshterakInfo, "MoshtarakFolder-EshterakInfo")
                    .add(R.id.frame_moshtarakFolder, FragmentGhabzList, "MoshtarakFolder-GhabzList")
                    .hide(FragmentGhabzList)
                    .commit();
        }

        TabLayout tabs = findViewById(R.id.tab_moshtarakFolder);
        tabs.addTab(tabs.newTab().setText("اطلاعات اشتراک"));
        tabs.addTab(tabs.newTab().setText("قبض ها"));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Fragment shown = tab.getPosition() == 0 ? FragmentEshterakInfo : FragmentGhabzList;
                Fragment hidden = tab.getPosition() == 0 ? FragmentGhabzList : FragmentEshterakInfo;
                fragmentManager.beginTransaction().show(shown).hide(hidden).commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The info fragment's view exists once the activity has started, and its onStop clears
        // the ids, so they are handed over again on every start.
        FragmentEshterakInfo.setParams(EshterakId, PersonId);
    }
}
