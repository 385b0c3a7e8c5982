/*
 * Serves as step one of an equipment wizard where the user picks a camera type from a list of
 * three cards. Tapping a card sets up the shared equipmentSettings for that type and pushes a
 * WifiDeviceConfigurationFragment as the next step, with the wizard length set to 3. Each row's
 * item ID is its enum ordinal, which is how onClick maps a tapped view back to a type. The Done
 * and Next buttons are hidden, so choosing a row is the only way forward.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

public class ImagerConfigurationFragment extends EquipmentSettingsEditFragmentBase
{
    private static final String TAG = "ScopeConfigurationFragment";

    private ImagerConfigurationAdapter adapter;
    private RecyclerView               mainList;

    @Override
    public void     onActivityCreated   (Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The buttons are hidden here and again in onCreateView, keeping row selection as the only
        // way to advance.
        doneBtn.setVisibility(View.GONE);
        nextBtn.setVisibility(View.GONE);
    }

    @Override
    public void     onClick                      (View view)
    {
        // Finds the holder of the tapped card. Its item ID is the type's ordinal only because the
        // adapter has stable IDs.
        RecyclerView.ViewHolder viewHolder = mainList.findContainingViewHolder(view);

        if ( viewHolder != null )
        {
            // For example, tapping the second row gives ALPACA_CAMERA.ordinal(), which selects the
            // Alpaca branch below.
            long                                        itemID = viewHolder.getItemId();
            EquipmentSettingsEditFragmentBase           frag = null;

            if ( itemID == ConfigurationType.SMARTEYE_CAMERA.ordinal() )
            {
                // Every branch sets up the shared settings for its type before the next fragment
                // is created, so that step starts from the chosen type's defaults.
                equipmentSettings.initForSmartEye();

                frag = new WifiDeviceConfigurationFragment();

                // Passes on whether new settings are being created or existing ones edited.
                frag.creatingNewSettings = creatingNewSettings;
                wizardStepNumberMax = 3;
            }
            else  if ( itemID == ConfigurationType.ALPACA_CAMERA.ordinal() )
            {
                equipmentSettings.initForAlpacaWithDeviceType("camera");

                frag = new WifiDeviceConfigurationFragment();

                frag.creatingNewSettings = creatingNewSettings;
                wizardStepNumberMax = 3;
            }
            else if ( itemID == ConfigurationType.ZWO_SEESTAR_CAMERA.ordinal() )
            {
                equipmentSettings.initForZWOSeeStarCamera();

                frag = new WifiDeviceConfigurationFragment();

                frag.creatingNewSettings = creatingNewSettings;
                wizardStepNumberMax = 3;
            }

            // An ID that matches no branch leaves frag null, and the tap does nothing.
            if ( frag != null )
            {
                // Links the new step to this fragment before it is added to the same container.
                frag.initializeAsNextStep(this);

                CommonFragment.addFragment(frag,containerResourceID);
            }
        }
    }

    @Override
    public View      onCreateView                 (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.imager_config, container, false);

        wizardStepNumberMax = 3;
        initializeBaseUIElements(savedInstanceState);

        mainList = mainView.findViewById(R.id.imagerConfig_mainList);

        mainList.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new ImagerConfigurationAdapter();
        // Without stable IDs, RecyclerView reports NO_ID for each holder, and onClick could not
        // identify the tapped type.
        adapter.setHasStableIds(true);
        mainList.setAdapter(adapter);
        mainList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        doneBtn.setVisibility(View.GONE);
        nextBtn.setVisibility(View.GONE);

        return mainView;
    }

    @Override
    public void     onResume                     ()
    {
        // Set before super.onResume so the base class already sees this as step 1 when it resumes.
        wizardStepNumber = 1;

        super.onResume();
    }


    private class ImagerConfigurationAdapter extends RecyclerView.Adapter <SSViewHolder>
    {

        /**
         * The array order sets the row order, and since each type appears once, the ordinal IDs
         * are unique.
         */
        ConfigurationType[] configTypeList = new ConfigurationType[] { ConfigurationType.SMARTEYE_CAMERA,  ConfigurationType.ALPACA_CAMERA, ConfigurationType.ZWO_SEESTAR_CAMERA };

        public ConfigurationType    getItemConfigType   (int     position)
        {
            return configTypeList[position];
        }

        /**
         * Returns a fixed connection code for each listed type, and 0 for any type not listed.
         */
        public int                  getItemConnectionType  (int     position)
        {
            if ( configTypeList[position] == ConfigurationType.SMARTEYE_CAMERA )
            {
                return 2;
            }
            else if ( configTypeList[position] == ConfigurationType.ALPACA_CAMERA )
            {
                return 4;
            }
            else if ( configTypeList[position] == ConfigurationType.ZWO_SEESTAR_CAMERA )
            {
                return 4;
            }
            else
            {
                return 0;
            }
        }

        @Override
        public int      getItemCount ()
        {
            return configTypeList.length;
        }

        @Override
        public long     getItemId    (int  position)
        {
            return configTypeList[position].ordinal();
        }

        @Override
        public void     onBindViewHolder (SSViewHolder viewHolder, final int position)
        {
            ConfigurationType    type = configTypeList[position];

            viewHolder.text.setText(configurationTypeName(type));
            viewHolder.icon.setImageResource(configurationTypeImage(type));
            // Formats the type's display name into the shared connection description text.
            viewHolder.detailText.setText(String.format(getString(R.string.equipsetbase_connection_description),getString(configurationTypeName(type))));

            MaterialCardView cardView = (MaterialCardView) viewHolder.itemView;

            int                 color = EquipmentSettingsEditFragmentBase.configurationTypeColor(type);

            // A color of -1 means the type has no color, so the card is left unstyled.
            if ( color != -1 )
            {
                SSViewHolder.styleTableViewCell(cardView, getResources().getColor(R.color.gray900), getResources().getColor(color, getActivity().getTheme()), true);
            }

            // Every card sends its clicks to the fragment's onClick, which identifies the row
            // through the holder's item ID.
            viewHolder.itemView.setOnClickListener(ImagerConfigurationFragment.this);
        }

        @Override
        public SSViewHolder   onCreateViewHolder   (ViewGroup parent, int viewType)
        {
            return new SSViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.imager_config_viewholder, parent, false));
        }

    }
}
