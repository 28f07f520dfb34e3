/*
 * Shows a searchable list of agents. The constructor copies every agent into filteredAgents, and
 * getCount, getItem and getView read that copy. AgentFilter builds a new list from agents for each
 * search, and publishResults swaps it in before redrawing. Each row shows name and phone. A
 * messenger button appears only for URLs longer than ten characters, and the address and location
 * rows are hidden when their text is blank.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evlelio.tamantaw.R;

import java.util.ArrayList;
import java.util.List;

import app.wallet.core.model.Agent;
import mm.technomation.mmtext.MMTextView;

public class AgentListAdapter  extends BaseAdapter implements Filterable {
    Context context;
    List<Agent> agents;
    /**
     * Rows currently shown. It starts as a copy of agents, so the full list shows before any
     * search. After that, publishResults replaces the whole list.
     */
    List<Agent> filteredAgents;
    private AgentFilter filter = new AgentFilter();
    public AgentListAdapter(Context context, List<Agent> agents) {
        this.context = context;
        this.agents = agents;
        filteredAgents = new ArrayList<Agent>();
        filteredAgents.addAll(agents);
    }

    /**
     * Returns an ACTION_VIEW intent for url in every path. If the package lookup fails, or finds
     * the package disabled, the intent built before the try is returned. A disabled package is
     * turned into NameNotFoundException so that one catch handles both cases.
     */
    public Intent createMessengerIntent(String url){
        Intent intent = null;

        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo("com.facebook.orca", 0);
            if(!info.enabled) throw new PackageManager.NameNotFoundException();
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        catch (PackageManager.NameNotFoundException ignored) {}

        return intent;
    }

    @Override
    public int getCount() {
        // Counts agents instead when filteredAgents is null.
        List<Agent> temp = filteredAgents ;
        if(filteredAgents == null){
            temp = agents;
        }
        return temp.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
    @Override
    public Object getItem(int position) {
        // Indexes the filtered list, so positions match what getView shows, not the full agents
        // list.
        return filteredAgents.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused. Each call therefore
        // sets every visibility and listener itself.
        convertView = inflater.inflate(R.layout.agent_list, null);
        LinearLayout agentLayout = (LinearLayout) convertView.findViewById(R.id.ll_agent);
        LinearLayout addressLayout = (LinearLayout) convertView.findViewById(R.id.ll_address);
        LinearLayout locationLayout = (LinearLayout) convertView.findViewById(R.id.ll_location);
        MMTextView agentName = (MMTextView) convertView.findViewById(R.id.txt_agent_name);
        MMTextView agentPhone = (MMTextView) convertView.findViewById(R.id.txt_agent_phone);
        MMTextView agentAddress = (MMTextView) convertView.findViewById(R.id.txt_address);
        MMTextView agentLocation = (MMTextView) convertView.findViewById(R.id.txt_location);
        ImageButton messengerButton = (ImageButton) convertView.findViewById(R.id.contact_messenger);
        final String messengerUrl = filteredAgents.get(position).getContactMessenger();
        agentName.setMyanmarText(filteredAgents.get(position).getName());
        agentPhone.setMyanmarText(filteredAgents.get(position).getPhoneNumber());
        // Null, or ten characters or fewer, hides the button. An empty or 10-character value stays
        // hidden, while an 11-character URL shows it.
        if(messengerUrl ==  null || messengerUrl.length()<=10){
            messengerButton.setVisibility(View.GONE);
        }else {
            messengerButton.setVisibility(View.VISIBLE);
            messengerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = createMessengerIntent(messengerUrl);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity run when context is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }
        // getAddress must be non-null. An address made only of spaces counts as empty and hides
        // the whole address row.
        if(!filteredAgents.get(position).getAddress().trim().isEmpty()){
            addressLayout.setVisibility(View.VISIBLE);
            agentAddress.setMyanmarText(filteredAgents.get(position).getAddress().trim());
        }else{
            addressLayout.setVisibility(View.GONE);
        }
        if(!filteredAgents.get(position).getDivision().trim().isEmpty()){
            locationLayout.setVisibility(View.VISIBLE);
            // Division is shown untrimmed, with " / " and the township appended when the township
            // is non-blank. For example, "North" and "East" give "North / East". Township is
            // looked at only when division is non-blank.
            String locationValue = filteredAgents.get(position).getDivision();
            if(!filteredAgents.get(position).getTownship().trim().isEmpty()){
                locationValue += " / "+filteredAgents.get(position).getTownship();
            }
            agentLocation.setMyanmarText(locationValue);
        }else{
            locationLayout.setVisibility(View.GONE);
        }
        return convertView;
    }
    /**
     * Filter runs performFiltering on a worker thread into a list of its own. publishResults then
     * assigns filteredAgents and refreshes the list on the UI thread.
     */
    private class AgentFilter extends Filter {
        /**
         * Keeps agents whose name contains the constraint, ignoring case. For example, "an" keeps
         * "Ann" and "Joan" but not "Bob". getName must be non-null. A null or empty constraint
         * returns a new list holding every agent.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<Agent> filtered = new ArrayList<Agent>();
            if(constraint != null && constraint.length() > 0) {
                for(Agent agent : agents ){
                    if(agent.getName().toLowerCase().contains(constraint.toString().toLowerCase())){
                        filtered.add(agent);
                    }
                }
                results.count = filtered.size();
                results.values = filtered;
            } else {
                filtered.addAll(agents);
                results.count = agents.size();
                results.values = filtered;
            }
            return results;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps in the list built by performFiltering and redraws. That list is always a new
            // ArrayList, so agents itself is never altered.
            filteredAgents = (List<Agent>) results.values;
            notifyDataSetChanged();
        }
    }
}
