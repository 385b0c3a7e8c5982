/*
 * Shows a browsable set of shared, read-only observing lists fetched from a Parse server and
 * copies a chosen one into the user's own data. On resume or on the data-complete event,
 * refreshObservingLists loads a few columns of every row into allLists. filterAllLists then keeps
 * the rows whose parent group matches directoryName, groups first, in currentLists, which the
 * adapter draws and item clicks index. Tapping a group opens it by setting directoryName, and the
 * back key returns to the top level. Tapping a plain list fetches the whole object and inserts a
 * copy at the front of the user's observing lists.
 */
package com.norvelin.skysafari;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.StaticObservingList;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StaticObservingListsFragment extends CustomTitleFragment
                                          implements AdapterView.OnItemClickListener,
                                                     UserDataListener
{
    private ListView mainList=null;
    private ListAdapter listAdapter;

    /**
     * Title of the group now open, or null for the top level; filterAllLists, refreshTitle and the
     * back-key handler all read it.
     */
    private String directoryName=null;
    /**
     * Rows shown by the adapter, rebuilt from allLists on each filter; list positions index
     * straight into it.
     */
    private ArrayList<StaticObservingList> currentLists;
    /**
     * Every row from the last query, with only the selected columns loaded; null until the first
     * query callback assigns it.
     */
    private ArrayList<StaticObservingList> allLists;
    /**
     * Reset by onCreateView so each new view gets its back-key listener exactly once in onResume.
     */
    private boolean keyListenerSet=false;

    /**
     * The query loaded only four columns, so the full object, including its sky objects, is
     * fetched before the copy is built; a failed fetch or a failed save each end in the same
     * unable-to-import alert.
     */
    private void addStaticListToUserData(final StaticObservingList staticList)
    {
        staticList.fetchInBackground(new GetCallback<StaticObservingList>()
        {
            @Override
            public void
            done(StaticObservingList object, ParseException e)
            {
                if (e==null)
                {
                    ObservingList newList=ObservingList.create();

                    newList.setTitle(staticList.getTitle());
                    newList.setDescription(staticList.getDescription());
                    newList.setSkyObjects(staticList.getSkyObjects());
                    newList.buildSkyObjectListFromHashMaps();
                    newList.validateSkyObjects();

                    // The busy indicator stays on for the save and is switched off in its callback
                    // whatever the result.
                    SkySafariActivity.currentInstance.showActivity(true);

                    // Index 0 puts the imported copy at the front of the user's lists.
                    UserData.currentUserData().insertObject(newList,0,new SaveCallback()
                    {
                        @Override
                        public void
                        done(ParseException e)
                        {
                            SkySafariActivity.currentInstance.showActivity(false);

                            if (e==null)
                            {
                                String alertTitle=StaticObservingListsFragment.this.getString(R.string.import_importdata);
                                String alertDesc= String.format(StaticObservingListsFragment.this.getString(R.string.import_observinglistimportedsuccessfullyshort),
                                                                staticList.getTitle());

                                Utility.showAlert(StaticObservingListsFragment.this.getActivity(), alertTitle, alertDesc,
                                                  null);
                            }
                            else
                            {
                                String alertTitle=StaticObservingListsFragment.this.getString(R.string.import_importdata);
                                String alertDesc= StaticObservingListsFragment.this.getString(R.string.import_observinglistunabletoimport);

                                Utility.showAlert(StaticObservingListsFragment.this.getActivity(), alertTitle, alertDesc,
                                                  null);
                            }
                        }
                    });
                }

                else
                {
                    // Fetch failed, so no copy is created or saved.
                    String alertTitle=StaticObservingListsFragment.this.getString(R.string.import_importdata);
                    String alertDesc= StaticObservingListsFragment.this.getString(R.string.import_observinglistunabletoimport);

                    Utility.showAlert(StaticObservingListsFragment.this.getActivity(), alertTitle, alertDesc,
                                      null);
                }
            }
        });
    }

    private void filterAllLists()
    {
        currentLists=new ArrayList<StaticObservingList>(20);

        for (StaticObservingList list : allLists)
        {
            String parentName=list.getParentGroupName();

            // Rows with no parent belong to the top level and show only when no group is open;
            // with directoryName "Stars", only rows whose parentGroupName is "Stars" are kept.
            if (parentName==null)
            {
                if (directoryName==null)
                    currentLists.add(list);
            }

            else if (parentName.equals(directoryName))
                currentLists.add(list);
        }

        // Collections.sort is stable, so the server's ascending title order survives within the
        // groups and within the plain lists.
        Collections.sort(currentLists,new SortByType());
    }

    private void refreshObservingLists()
    {
        // With no server connection nothing is queried and the rows already loaded stay on screen.
        if (SCParse.inst().isParseServerConnected())
        {
            ParseQuery<StaticObservingList> query=ParseQuery.getQuery("StaticObservingList");

            // Rows past the first 2000 are never retrieved.
            query.setLimit(2000);

            // The row view and the click handler check isDataAvailable for these keys; importing
            // fetches the rest.
            ArrayList<String> selectedKeys=new ArrayList<String>();

            selectedKeys.add("title"                );
            selectedKeys.add("listDescription"      );
            selectedKeys.add("parentGroupName"      );
            selectedKeys.add("isAGroup"             );

            query.selectKeys(selectedKeys);

            query.orderByAscending("title");

            SkySafariActivity.currentInstance.showActivity(true);

            query.findInBackground(new FindCallback<StaticObservingList>()
            {
                @Override
                public void
                done(List<StaticObservingList> lists, ParseException e)
                {
                    // A null result becomes an empty list, so filterAllLists always has a list to
                    // walk.
                    if (lists!=null)
                        StaticObservingListsFragment.this.allLists=new ArrayList<StaticObservingList>(lists);

                    else
                        StaticObservingListsFragment.this.allLists=new ArrayList<StaticObservingList>();

                    StaticObservingListsFragment.this.filterAllLists();

                    StaticObservingListsFragment.this.listAdapter.notifyDataSetChanged();
                    StaticObservingListsFragment.this.mainList.invalidateViews();

                    SkySafariActivity.currentInstance.showActivity(false);
                }
            });
        }
    }

    private void
    refreshTitle()
    {
        if (directoryName!=null)
            setTitle(directoryName);

        else setTitle(getString(R.string.observingListsFrag_listsRepoTitle));
    }

    public BaseAdapter getListAdapter()
    {
        return listAdapter;
    }

    @Override
    public void
    handleDataEvent(String event)
    {
        // Other event keys are ignored.
        if (event.equals(ObservingList.getDataCompleteKey()))
        {
            refreshObservingLists();
            refreshTitle();

            Utility.reloadListView(mainList,listAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView=inflater.inflate(R.layout.static_observing_lists,container,false);
        // A fresh view has no key listener yet, so onResume must install one.
        keyListenerSet=false;

        // Empty until the first query returns, so the adapter reports zero rows.
        currentLists=new ArrayList<StaticObservingList>();

        installCustomTitle(getString(R.string.observingListsFrag_listsRepoTitle));

        mainList=(ListView)mainView.findViewById(R.id.staticObservingLists_mainList);
        mainList.setOnItemClickListener (this);

        mainList.setAdapter(listAdapter=new ListAdapter());

        Utility.removeOverscroll(mainList);

        return mainView;
    }

    @Override
    public void
    onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Same list and position the adapter used to draw the row.
        StaticObservingList list=currentLists.get(position);

        // Rows whose title or group flag has not loaded are ignored.
        if (list.isDataAvailable("title"))
        {
            if (list.isDataAvailable("isAGroup"))
            {
                if (list.getIsAGroup())
                {
                    // Children name this title as their parentGroupName, so filtering with it
                    // shows the group's contents.
                    directoryName=list.getTitle();

                    refreshTitle();
                    filterAllLists();
                    Utility.reloadListView(mainList,listAdapter);
                }
                else addStaticListToUserData(list);
            }
        }
    }

    @Override
    public void
    onPause()
    {
        super.onPause();
    }

    @Override
    public void
    onResume()
    {
        super.onResume();

        if (!keyListenerSet)
        {
            // The view must hold focus to receive key events.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();

            getView().setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean
                onKey(View v, int keyCode, KeyEvent event)
                {
                    // Acts on key release only; inside a group it goes back to the top level and
                    // consumes the key, otherwise it returns false so normal back handling runs.
                    if (event.getAction()==KeyEvent.ACTION_UP && keyCode==KeyEvent.KEYCODE_BACK)
                    {
                        if (directoryName != null)
                        {
                            directoryName = null;

                            refreshTitle();
                            filterAllLists();
                            Utility.reloadListView(mainList, listAdapter);

                            return (true);
                        }
                    }

                    return (false);
                }
            });

            keyListenerSet=true;
        }

        // Reloaded on every resume, so server changes show when the screen returns.
        refreshObservingLists();
        refreshTitle();

        Utility.reloadListView(mainList,listAdapter);
    }

    //following are the classes that support the listView

    private class SortByType implements Comparator<StaticObservingList>
    {
        /**
         * Groups sort before plain lists; two of the same kind compare equal and keep their order.
         */
        public int
        compare(StaticObservingList val1, StaticObservingList val2)
        {
            if (val1.getIsAGroup() && !val2.getIsAGroup())
                return (-1);

            else if (!val1.getIsAGroup() && val2.getIsAGroup())
                return (1);

            return (0);
        }
    }

    /**
     * Draws currentLists rows; getView builds a new row each call and ignores convertView.
     */
    private class ListAdapter extends BaseAdapter
    {
        @Override
        public int getViewTypeCount()
        {
            return 1;
        }

        @Override
        public int
        getItemViewType(int position)
        {
            return -1;
        }

        @Override
        public boolean
        isEmpty()
        {
            return false;
        }

        @Override
        public void
        registerDataSetObserver(DataSetObserver dataSetObserver)
        {
        }

        @Override
        public void
        unregisterDataSetObserver(DataSetObserver dataSetObserver)
        {
        }

        @Override
        public boolean
        areAllItemsEnabled()
        {
            return false;
        }

        @Override
        public boolean
        isEnabled(int position)
        {
            return true;
        }

        @Override
        public int
        getCount()
        {
            return currentLists.size();
        }

        @Override
        public Object
        getItem(int position)
        {
            return null;
        }

        @Override
        public long
        getItemId(int position)
        {
            return position;
        }

        @Override
        public boolean
        hasStableIds()
        {
            return false;
        }

        @Override
        public View
        getView(int position, View convertView, ViewGroup parent)
        {
            View v=null;

            // A position past the end yields a null view.
            if (position<currentLists.size())
                v=getRowView(currentLists.get(position));

            return (v);
        }

        private View
        getRowView(StaticObservingList list)
        {
            View v=getActivity().getLayoutInflater().inflate(R.layout.static_observing_lists_row,null,true);

            TextView primaryText=(TextView)v.findViewById(R.id.staticObservingListsRow_mainText  );
            TextView detailText =(TextView)v.findViewById(R.id.staticObservingListsRow_detailText);

            ImageView iconView =(ImageView)v.findViewById(R.id.staticObservingListsRow_iconView);

            // All three columns must be loaded; otherwise the row shows a fetching placeholder
            // with an empty title.
            if ((list.isDataAvailable("title"))&&(list.isDataAvailable("listDescription"))&&(list.isDataAvailable("isAGroup")))
            {
                primaryText.setText(list.getTitle());

                String description=list.getDescription();

                // A null description leaves the detail text as the layout defines it.
                if (description!=null)
                    detailText.setText(description.trim());

                // Only groups get the folder icon; other rows keep the layout's image.
                if (list.getIsAGroup())
                    iconView.setImageResource(R.drawable.menu_icon_folder);
            }

            else
            {
                primaryText.setText("");
                detailText.setText(R.string.generic_app_fetching);
            }

            return (v);
        }
    }
}
