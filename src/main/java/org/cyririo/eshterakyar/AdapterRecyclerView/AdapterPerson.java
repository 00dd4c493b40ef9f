/*
 * Binds person search results to rows, and a tap writes the chosen person into the screen that
 * opened the search. Source picks the target: 1 fills EshterakEditActivity, resets its address
 * choice and loads the person's phone numbers, while 2 fills GhabzEditActivity and loads that
 * person's subscription list. Both paths dismiss BtsSearchPerson.Dialog and then call static
 * loader methods on the target activity, so that activity's static views must already exist. Empty
 * optional fields are shown as "-".
 */
package org.cyririo.eshterakyar.AdapterRecyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.cyririo.eshterakyar.Activiy.EshterakEditActivity;
import org.cyririo.eshterakyar.Activiy.GhabzEditActivity;
import org.cyririo.eshterakyar.BottomSheet.BtsSearchPerson;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Model.PersonListViewModel;
import org.cyririo.eshterakyar.R;

public class AdapterPerson extends RecyclerView.Adapter<AdapterPerson.ViewHolder> {

    private ArrayList<PersonListViewModel> PersonList = new ArrayList<>();
    /**
     * Fixed at construction; 1 targets EshterakEditActivity and 2 targets GhabzEditActivity, and
     * any other value makes a tap do nothing.
     */
    private int Source;

    public AdapterPerson(ArrayList<PersonListViewModel> PersonList, int Source) {
        this.PersonList = PersonList;
        this.Source = Source;
    }

    public void setItems(ArrayList<PersonListViewModel> PersonList) {
        this.PersonList = PersonList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_person, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PersonListViewModel person = PersonList.get(position);

        holder.TxtPersonId.setText(Lib.persianNumber(String.valueOf(person.PersonId)));

        // Avoids a double space: if Name ends or Family starts with a space they are joined
        // directly, otherwise one space is added, so "A " and "B" give "A B". The click handler
        // always adds a space, so the text it writes can differ from the row.
        if (person.Name.endsWith(" ") || person.Family.startsWith(" ")) {
            holder.TxtPersonFullName.setText(person.Name + person.Family);
        } else {
            holder.TxtPersonFullName.setText(person.Name + " " + person.Family);
        }

        // The same rule is used for all four optional fields: empty or the literal "null" shows
        // "-". Each field must be non-null, since isEmpty is called on it first.
        if (person.NationalCode.isEmpty() || person.NationalCode.equals("null")){
            holder.TxtNationalCode.setText("-");
        } else {
            holder.TxtNationalCode.setText(person.NationalCode);
        }

        if (person.FatherName.isEmpty() || person.FatherName.equals("null")){
            holder.TxtFatherName.setText("-");
        } else {
            holder.TxtFatherName.setText(person.FatherName);
        }

        if (person.Job.isEmpty() || person.Job.equals("null")){
            holder.TxtJob.setText("-");
        } else {
            holder.TxtJob.setText(person.Job);
        }

        if (person.Fax.isEmpty() || person.Fax.equals("null")){
            holder.TxtFax.setText("-");
        } else {
            holder.TxtFax.setText(person.Fax);
        }

        // The whole row is the tap target; the listener is set again on every bind and captures
        // the final person.
        holder.MainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (Source)
                {
                    case 1:
                        // Clears the stored address and resets its label and button text so no
                        // address chosen earlier stays with the new person. The dialog is
                        // dismissed before the two server loads start.
                        EshterakEditActivity.PersonId = person.PersonId;
                        EshterakEditActivity.TxtPersonFullName.setText(person.Name + " " + person.Family);
                        EshterakEditActivity.EdtEhdakonandeh.setText(person.Name + " " + person.Family);
                        EshterakEditActivity.Address = "";
                        EshterakEditActivity.TxtAddress.setText("آدرس انتخاب نشده است. جهت انتخاب آدرس، روی کلید زیر کلیک کنید");
                        EshterakEditActivity.BtnSelectAddress.setText("انتخاب آدرس");
                        BtsSearchPerson.Dialog.dismiss();
                        EshterakEditActivity.Get_Person_Tells_From_Server();
                        EshterakEditActivity.Get_Person_Mobiles_From_Server();
                        break;
                    case 2:
                        // Stores the id and the joined name, closes the search sheet, then reloads
                        // GhabzEditActivity's subscription list for the chosen person.
                        GhabzEditActivity.PersonId = person.PersonId;
                        GhabzEditActivity.PersonFullName = person.Name + " " + person.Family;
                        GhabzEditActivity.TxtPersonFullName.setText(person.Name + " " + person.Family);
                        BtsSearchPerson.Dialog.dismiss();
                        GhabzEditActivity.Get_EshterakList_From_Server();

                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return PersonList.size();
    }

    /**
     * Each field is found once when the row is inflated and reused on every bind of that holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout MainLayout;
        TextView TxtPersonId;
        TextView TxtPersonFullName;
        TextView TxtNationalCode;
        TextView TxtFatherName;
        TextView TxtJob;
        TextView TxtFax;

        public ViewHolder(View view) {
            super(view);
            MainLayout = view.findViewById(R.id.layout_lItem_main);
            TxtPersonId = view.findViewById(R.id.txt_lItem_personId);
            TxtPersonFullName = view.findViewById(R.id.txt_lItem_personFullName);
            TxtNationalCode = view.findViewById(R.id.txt_lItem_nationalCode);
            TxtFatherName = view.findViewById(R.id.txt_lItem_fatherName);
            TxtJob = view.findViewById(R.id.txt_lItem_job);
            TxtFax = view.findViewById(R.id.txt_lItem_fax);

        }
    }
}
