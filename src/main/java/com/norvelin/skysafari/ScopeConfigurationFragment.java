/*
 * Lists the supported mount connection types as tappable cards and, on a tap, resets the shared
 * equipment settings for that type and opens the next wizard step. Each card's stable item id is
 * its type's enum ordinal, and onClick maps the tapped holder's id back to a type. Each branch
 * sets wizardStepNumberMax before the next fragment copies wizard state through
 * initializeAsNextStep. onResume sets this screen to step 1 before the base class runs its own
 * resume logic.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

public class ScopeConfigurationFragment extends EquipmentSettingsEditFragmentBase {
    private final static String TAG = "ScopeConfigurationFragment";
    private RecyclerView mainList = null;
    private ScopeConfigurationAdapter adapter;

    /**
     * Adapter over a fixed array of configuration types; the array's order is the on-screen order,
     * and its size is the item count.
     */
    private class ScopeConfigurationAdapter extends RecyclerView.Adapter<SSViewHolder> {
        ConfigurationType[] configTypeList = {
                ConfigurationType.ALPACA,
                ConfigurationType.INDI,
                ConfigurationType.CELESTRON,
                ConfigurationType.CELESTRON_SSE,
                ConfigurationType.ZWO_SEESTAR_MOUNT,
                ConfigurationType.SKYFI,
                ConfigurationType.OTHER
        };

        public ConfigurationType getItemConfigType(int position) {
            return configTypeList[position];
        }

        /**
         * Maps each listed type to an integer code through an if/else chain: ALPACA and
         * ZWO_SEESTAR_MOUNT both give 4, CELESTRON and CELESTRON_SSE both give 2, INDI gives 8,
         * SKYFI gives 16, and any other type, such as OTHER, keeps the starting value 3.
         */
        public int getItemConnectionType(int position) {
            int result = 3;
            if (configTypeList[position] == ConfigurationType.ALPACA) {
                result = 4;
            } else if (configTypeList[position] == ConfigurationType.INDI) {
                result = 8;
            } else if (configTypeList[position] == ConfigurationType.SKYFI) {
                result = 16;
            } else if (configTypeList[position] == ConfigurationType.CELESTRON) {
                result = 2;
            } else if (configTypeList[position] == ConfigurationType.CELESTRON_SSE) {
                result = 2;
            } else if (configTypeList[position] == ConfigurationType.ZWO_SEESTAR_MOUNT) {
                result = 4;
            }
            return result;
        }

        @Override
        public int getItemCount() {
            return configTypeList.length;
        }

        /**
         * Returns the type's ordinal rather than the position, so onClick can identify the type
         * without depending on list order; this only reaches the holder because stable ids are
         * enabled in onCreateView.
         */
        @Override
        public long getItemId(int position) {
            return configTypeList[position].ordinal();
        }

        @Override
        public void onBindViewHolder(SSViewHolder holder, int position) {
            ConfigurationType type = configTypeList[position];
            holder.text.setText(configurationTypeName(type));
            holder.icon.setImageResource(configurationTypeImage(type));
            // The type's display name is substituted into the shared description string, so every
            // card's detail line reads the same apart from the name.
            final String s = String.format(getString(R.string.equipsetbase_connection_description), getString(configurationTypeName(type)));
            holder.detailText.setText(s);

            // color casing
            final MaterialCardView item = (MaterialCardView)holder.itemView;
            final int typeColor = configurationTypeColor(type);
            // A color of -1 means the type has no accent color, and the card is left with its
            // layout's styling.
            if (typeColor != -1) {
                final int backgroundColor = getResources().getColor(R.color.gray900);
                final int foregroundColor = getResources().getColor(typeColor, getActivity().getTheme());
                SSViewHolder.styleTableViewCell(item, backgroundColor, foregroundColor, true);
            }

            // The fragment itself handles clicks, so each card reuses the single onClick below.
            holder.itemView.setOnClickListener(ScopeConfigurationFragment.this);
        }

        @Override
        public SSViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View result = LayoutInflater.from(parent.getContext()).inflate(R.layout.scope_config_viewholder, parent, false);
            return new SSViewHolder(result);
        }
    }

    @Override
    public void onClick(View v) {
        // Resolves the tapped card view back to its holder; a click on a view no longer attached
        // to the list gives null and is ignored.
        RecyclerView.ViewHolder holder = mainList.findContainingViewHolder(v);
        if (holder == null) {
            return;
        }
        final long itemId = holder.getItemId();
        final EquipmentSettingsEditFragmentBase newFragment;

        if (itemId == ConfigurationType.ALPACA.ordinal()) {
            equipmentSettings.initForAlpacaMount();
            newFragment = new WifiDeviceConfigurationFragment();
            wizardStepNumberMax = 3;
        } else if (itemId == ConfigurationType.INDI.ordinal()) {
            equipmentSettings.initForINDIMount();
            newFragment = new WifiDeviceConfigurationFragment();
            wizardStepNumberMax = 3;
        } else if (itemId == ConfigurationType.CELESTRON.ordinal()) {
            equipmentSettings.initForCelestronAux();
            newFragment = new ScopeTypeFragment();
            wizardStepNumberMax = 5;
        } else if (itemId == ConfigurationType.CELESTRON_SSE.ordinal()) {
            equipmentSettings.initForStarSenseExplorer();
            SkyBoxUnlockFragment skyBoxUnlockFragment = new SkyBoxUnlockFragment();
            skyBoxUnlockFragment.equipmentSettings = equipmentSettings;

            // When no earlier check found the device usable, an asynchronous compatibility check
            // runs first, and the unlock screen is added only if it succeeds; a failed check
            // leaves the user on this list. The early returns keep control away from the shared
            // code at the end of the method.
            if (!SkyBoxDeviceCompatibility.previouslyFoundUsable()) {
                SkyBoxDeviceCompatibility.deviceCompatibilityCheckStart(SkySafariActivity.currentInstance, new SkyBoxDeviceCompatibility.SkyBoxDeviceCompatibilityCallback() {
                    @Override
                    public void done(boolean succeeded) {
                        if (succeeded) {
                            addFragment(skyBoxUnlockFragment, containerResourceID);
                        }
                    }
                });
                return;
            }
            addFragment(skyBoxUnlockFragment, containerResourceID);
            return;
        } else if (itemId == ConfigurationType.ZWO_SEESTAR_MOUNT.ordinal()) {
            equipmentSettings.initForZWOSeeStarMount();
            newFragment = new WifiDeviceConfigurationFragment();
            wizardStepNumberMax = 3;
        } else if (itemId == ConfigurationType.SKYFI.ordinal()) {
            equipmentSettings.initForSkyFi();
            newFragment = new ScopeTypeFragment();
            wizardStepNumberMax = 5;
        } else {
            equipmentSettings.initForOther();
            newFragment = new ScopeTypeFragment();
            wizardStepNumberMax = 5;
        }
        newFragment.initializeAsNextStep(this);
        addFragment(newFragment, containerResourceID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.scope_config, container, false);
        wizardStepNumberMax = 5;
        initializeBaseUIElements(savedInstanceState);

        mainList = mainView.findViewById(R.id.scopeConfig_mainList);
        mainList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ScopeConfigurationAdapter();
        // Without stable ids the holders would report no id, no ordinal would match, and every tap
        // would fall through to the OTHER branch.
        adapter.setHasStableIds(true);
        mainList.setAdapter(adapter);
        mainList.setOverScrollMode(View.OVER_SCROLL_NEVER);  // OVER_SCROLL_ALWAYS, OVER_SCROLL_IF_CONTENT_SCROLLS, OVER_SCROLL_NEVER

        // Choosing a card is what moves the wizard forward, so the base Done and Next buttons are
        // hidden on this step.
        doneBtn.setVisibility(View.GONE);
        nextBtn.setVisibility(View.GONE);
        return mainView;
    }

    @Override
    public void onResume() {
        wizardStepNumber = 1;
        super.onResume();
    }
}
