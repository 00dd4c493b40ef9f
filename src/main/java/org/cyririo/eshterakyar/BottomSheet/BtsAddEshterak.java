/*
 * Shows a full-height bottom sheet form that creates an eshterak record for one person and posts
 * it to the server. onCreateDialog inflates the layout and stores several views, the dialog,
 * StreetId and Address in static fields, which code outside this class can reach to write the
 * chosen street and address back into the form. It then starts Volley loads: ghabz types always,
 * and the person's tells and mobiles when PersonId is set. Submit checks these in order: network,
 * person, mobile, address, ghabz type, amount, street. It then sends one JSON POST, and a positive
 * id reply with source 1 updates GhabzEditActivity and closes the sheet. Callers set PersonId,
 * Ehdakonandeh and source before the dialog is created.
 */
package org.cyririo.eshterakyar.BottomSheet;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.cyririo.eshterakyar.Activiy.GhabzEditActivity;
import org.cyririo.eshterakyar.AdapterSpinner.AdapterGhabzType;
import org.cyririo.eshterakyar.AdapterSpinner.AdapterPersonMobiles;
import org.cyririo.eshterakyar.AdapterSpinner.AdapterPersonTells;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.EshterakListViewModel;
import org.cyririo.eshterakyar.Model.GhabzTypeViewModel;
import org.cyririo.eshterakyar.Model.PersonMobileViewModel;
import org.cyririo.eshterakyar.Model.PersonTellViewModel;
import org.cyririo.eshterakyar.Other.CustomSpinner;
import org.cyririo.eshterakyar.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in the anonymous listeners built in onCreateDialog, so the order of steps there
 * matters: views are found first, then loads start, then handlers are attached.
 */
public class BtsAddEshterak extends BottomSheetDialogFragment
{

    /**
     * Read only in the submit response handler, where the value 1 makes a successful save update
     * GhabzEditActivity and dismiss the sheet; any other value leaves the sheet open after the
     * success toast.
     */
    public int source = 0;
    private Button BtnSubmit;//dynamic
    /**
     * Public and static so code outside this fragment can reach the view; each new dialog
     * overwrites it with its own button.
     */
    public static Button BtnSelectAddress;
    private ImageView ImgSpinnerGhabzType;//dynamic
    private ProgressBar PrgBarGhabzType;//dynamic
    private EditText EdtDescription;//dynamic
    private EditText EdtEshterakAmount;//dynamic
    private CustomSpinner SpinnerGhabzType;//dynamic
    private RelativeLayout LayoutSearchStreet;//dynamic
    /**
     * Static text views that code outside this class can fill; TxtStreetName's text is also copied
     * into the new list entry after a successful save.
     */
    public static TextView TxtStreetName;
    public static TextView TxtAddress;

    /**
     * These static view references are reassigned on every onCreateDialog, so they always point at
     * the most recently created sheet.
     */
    public static CustomSpinner SpinnerTell;//static
    public static ImageView ImgSpinnerTellDropDown;//static
    public static CustomSpinner SpinnerMobile;//static
    public static ImageView ImgSpinnerMobileDropDown;//static
    public static EditText EdtEhdakonandeh;//static
    public static LinearLayout MainLayout;//static
    public static BottomSheetDialog BtsDialog;//static
    /**
     * Must be non-null before the dialog is created, because onCreateDialog calls isEmpty on it; a
     * non-empty value pre-fills the donor field.
     */
    public String Ehdakonandeh;
    /**
     * Static selection state shared by all instances; -1 means no street chosen, and submit
     * refuses to send while it is -1.
     */
    public static int StreetId;
    /**
     * Static address text; submit refuses to send while it is null or empty.
     */
    public static String Address;
    /**
     * 0 means no person chosen: no tells or mobiles are loaded, and the address button and submit
     * both stop with a toast.
     */
    public long PersonId = 0;
    /**
     * Holds the amount parsed from the amount field on submit; it is sent as the request's
     * "Amount" and stored in the new list entry.
     */
    long EshterakAmount = 0;
    /**
     * Tell and Mobile are copied from the spinners' selected items on each submit and keep their
     * earlier values when a spinner has no selection.
     */
    String Tell = "";
    String Mobile = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {

        // Kept in a static field so the response handler, and code outside this class, can dismiss
        // this dialog.
        BtsDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Reset on every creation because the fields are static and would otherwise carry a
        // previous sheet's street and address into this form.
        StreetId = -1;
        Address = "";
        // Inflated with no parent because setContentView on the next line attaches the view to the
        // dialog.
        @SuppressLint("InflateParams")
        View view = View.inflate(getContext(), R.layout.bottomsheet_add_eshterak, null);
        BtsDialog.setContentView(view);
        //static
        MainLayout = view.findViewById(R.id.layout_bts_addEshterak_main);
        EdtEhdakonandeh = view.findViewById(R.id.bts_edt_ehdakonandeh);
        SpinnerTell = view.findViewById(R.id.bts_spinner_tell);
        ImgSpinnerTellDropDown = view.findViewById(R.id.bts_img_spinner_tell);
        SpinnerMobile = view.findViewById(R.id.bts_spinner_mobile);
        ImgSpinnerMobileDropDown = view.findViewById(R.id.bts_img_spinner_mobile);
        TxtAddress = view.findViewById(R.id.bts_txt_address);
        BtnSelectAddress = view.findViewById(R.id.bts_btn_select_address);
        SpinnerGhabzType = view.findViewById(R.id.bts_spinner_ghabzType);
        ImgSpinnerGhabzType = view.findViewById(R.id.bts_img_spinner_ghabzType);
        PrgBarGhabzType = view.findViewById(R.id.bts_prgBar_spinner_ghabzType);
        LayoutSearchStreet = view.findViewById(R.id.bts_layout_search_street);
        TxtStreetName = view.findViewById(R.id.bts_txt_streetName);
        EdtEshterakAmount = view.findViewById(R.id.bts_edt_eshterakAmount);
        EdtDescription = view.findViewById(R.id.bts_edt_description);
        BtnSubmit = view.findViewById(R.id.bts_btn_submit);
        // Runs once the dialog is shown, when the sheet container design_bottom_sheet exists and
        // can be looked up and resized.
        BtsDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                final FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int windowHeight = displayMetrics.heightPixels;
                if (layoutParams != null)
                {
                    // Sets the sheet to the full display height, for example 2000 px when
                    // heightPixels is 2000; expanding it then shows the whole form without a
                    // half-open state.
                    layoutParams.height = windowHeight;
                }
                bottomSheet.setLayoutParams(layoutParams);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        // Starts only after all views above are found, because the loaders touch the spinners,
        // arrow and progress bar directly.
        Fill_GhabzType_DropDown();
        // Tells and mobiles load only for a chosen person; without them the tell and mobile
        // spinners stay without an adapter.
        if (PersonId != 0)
        {
            Get_Person_Tells_From_Server();
            Get_Person_Mobiles_From_Server();
        }
        // Throws if Ehdakonandeh was never assigned, since isEmpty is called on a null reference;
        // callers must set it first.
        if (!Ehdakonandeh.isEmpty())
        {
            EdtEhdakonandeh.setText(Ehdakonandeh);
        }
        // Opens the address picker only when online and a person is chosen; otherwise a toast
        // explains the reason and nothing opens.
        BtnSelectAddress.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (Lib.isNetworkReachable(Master.MASTER_CONTEXT))
                {
                    if (PersonId != 0)
                    {
                        BtsSelectAddress btsSelectAddress = new BtsSelectAddress();
                        btsSelectAddress.SetPersonId(PersonId);
                        // Source is static, so the value 2 is set on the class, not on the
                        // instance created above, and it stays until something assigns it again.
                        BtsSelectAddress.Source = 2;
                        // Shown through GhabzEditActivity's static FragmentManager, while the
                        // street search below uses this fragment's own getFragmentManager().
                        btsSelectAddress.show(GhabzEditActivity.FragmentManager, "GhabzEditActivity-AddEshterak-SelectAddress");
                    }
                    else
                    {
                        Toast.makeText(Master.MASTER_CONTEXT, "ابتدا نیکوکار را انتخاب کنید", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(Master.MASTER_CONTEXT, "خطا هنگام اتصال به اینترنت", Toast.LENGTH_SHORT).show();
                    Toast.makeText(Master.MASTER_CONTEXT, "", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Opens the street search sheet with source 4; unlike the address button, this does not
        // check the network or PersonId first.
        LayoutSearchStreet.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BtsSearchStreet btsSearchStreet = new BtsSearchStreet();
                btsSearchStreet.source = 4;
                btsSearchStreet.show(getFragmentManager(), "GhabzEditActivity-AddEshterak-SearchStreet");
            }
        });
        // Each of the three spinners turns its arrow image from 0 to 180 degrees over 300 ms when
        // opened and back when closed, so the arrow points up while the list is open.
        SpinnerTell.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener()
        {
            @Override
            public void onSpinnerOpened(Spinner spin)
            {
                ObjectAnimator.ofFloat(ImgSpinnerTellDropDown, "Rotation", 0.0f, 180.0f)
                        .setDuration(300)
                        .start();
            }

            @Override
            public void onSpinnerClosed(Spinner spin)
            {
                ObjectAnimator.ofFloat(ImgSpinnerTellDropDown, "Rotation", 180.0f, 0.0f)
                        .setDuration(300)
                        .start();
            }
        });
        SpinnerMobile.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener()
        {
            @Override
            public void onSpinnerOpened(Spinner spin)
            {
                ObjectAnimator.ofFloat(ImgSpinnerMobileDropDown, "Rotation", 0.0f, 180.0f)
                        .setDuration(300)
                        .start();
            }

            @Override
            public void onSpinnerClosed(Spinner spin)
            {
                ObjectAnimator.ofFloat(ImgSpinnerMobileDropDown, "Rotation", 180.0f, 0.0f)
                        .setDuration(300)
                        .start();
            }
        });
        SpinnerGhabzType.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener()
        {
            @Override
            public void onSpinnerOpened(Spinner spin)
            {
                ObjectAnimator.ofFloat(ImgSpinnerGhabzType, "Rotation", 0.0f, 180.0f)
                        .setDuration(300)
                        .start();
            }

            @Override
            public void onSpinnerClosed(Spinner spin)
            {
                ObjectAnimator.ofFloat(ImgSpinnerGhabzType, "Rotation", 180.0f, 0.0f)
                        .setDuration(300)
                        .start();
            }
        });
        EdtEshterakAmount.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Detach while reformatting so setText does not re-trigger this watcher
                EdtEshterakAmount.removeTextChangedListener(this);
                // Reads the text fresh from the field rather than from the Editable, since this
                // runs after the edit is applied.
                String value = EdtEshterakAmount.getText().toString();


                // An empty field skips reformatting, so clearing the amount leaves it empty, and
                // the watcher is still re-attached below.
                if (!TextUtils.isEmpty(value))
                {
                    String formattedValue = Lib.formatAmount(value);
                    EdtEshterakAmount.setText(formattedValue);
                    // setText puts the cursor at the start, so it is moved to the end; for a
                    // formatted "1,250" the cursor goes to index 5.
                    EdtEshterakAmount.setSelection(formattedValue.length());
                }

                // Re-attached only after setText and setSelection, so the reformat itself never
                // runs this watcher again.
                EdtEshterakAmount.addTextChangedListener(this);
            }
        });
        BtnSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (Lib.isNetworkReachable(Master.MASTER_CONTEXT))
                {
                    // Both 0 and -1 count as no person here and show the invalid-person toast.
                    if (PersonId != 0 && PersonId != -1)
                    {
                        // The spinners have no selection when no adapter was set, for example
                        // offline or when the person has no tells; then Tell keeps its earlier
                        // value.
                        if (SpinnerTell.getSelectedItem() != null)
                        {
                            PersonTellViewModel personTellViewModel = (PersonTellViewModel) SpinnerTell.getSelectedItem();
                            Tell = personTellViewModel.Tell;
                        }
                        if (SpinnerMobile.getSelectedItem() != null)
                        {
                            PersonMobileViewModel personMobileViewModel = (PersonMobileViewModel) SpinnerMobile.getSelectedItem();
                            Mobile = personMobileViewModel.Mobile;
                        }
                        // A mobile is required, but a tell is not; an empty Tell is sent as is.
                        if (Mobile != null && !Mobile.equals(""))
                        {
                            if (Address != null && !Address.equals(""))
                            {
                                // The first spinner row is the placeholder with id -1, so an
                                // untouched spinner fails this check just as a null selection
                                // does.
                                GhabzTypeViewModel ghabzTypeViewModel = (GhabzTypeViewModel) SpinnerGhabzType.getSelectedItem();
                                if (ghabzTypeViewModel == null || ghabzTypeViewModel.GhabzTypeId == -1)
                                {
                                    Toast.makeText(Master.MASTER_CONTEXT, "نوع اشتراک تعیین نشده است", Toast.LENGTH_SHORT).show();
                                }
                                else if (EdtEshterakAmount.getText().toString().equals(""))
                                {
                                    Toast.makeText(Master.MASTER_CONTEXT, "مبلغ اشتراک تعیین نشده است", Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    // Grouping commas are stripped before parsing, for example
                                    // "1,250,000" becomes 1250000. An amount too long for a long
                                    // counts as invalid.
                                    EshterakAmount = Lib.parseAmount(EdtEshterakAmount.getText().toString());
                                    // Any result of 0 or below stops here with the invalid-amount
                                    // toast, before the street check.
                                    if (EshterakAmount <= 0)
                                    {
                                        Toast.makeText(Master.MASTER_CONTEXT, "مبلغ اشتراک نامعتبر است", Toast.LENGTH_SHORT).show();
                                    }
                                    else if (EshterakAmount == 0)
                                    {
                                        Toast.makeText(Master.MASTER_CONTEXT, "قیمت اشتراک تعیین نشده است", Toast.LENGTH_SHORT).show();
                                    }
                                    else if (StreetId == -1)
                                    {
                                        Toast.makeText(Master.MASTER_CONTEXT, "خیابان مشخص نشده است", Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                    {
                                        // An empty description is sent as an empty Comment rather
                                        // than being left out of the JSON.
                                        String Comment = "";
                                        if (!EdtDescription.getText().toString().equals(""))
                                        {
                                            Comment = EdtDescription.getText().toString();
                                        }
                                        try
                                        {
                                            JSONObject jsonObject = new JSONObject();
                                            // MAMOR_ID is stored as a string; when it is missing
                                            // the default "-1" gives -1, and a non-numeric value
                                            // throws, which the catch below turns into a generic
                                            // error toast.
                                            jsonObject.put("MamorId", Integer.valueOf(Master.PREFERENCES.getString("MAMOR_ID", "-1")));
                                            jsonObject.put("PersonId", PersonId);
                                            jsonObject.put("Ehdakonandeh", EdtEhdakonandeh.getText().toString());
                                            // The tell and mobile were passed through
                                            // Lib.persianNumber for display when loaded, and go
                                            // through Lib.englishNumber here before sending.
                                            jsonObject.put("Phone", Lib.englishNumber(Tell));
                                            jsonObject.put("PersonMobile", Lib.englishNumber(Mobile));
                                            jsonObject.put("Address", Address);
                                            jsonObject.put("GhabzTypeId", ghabzTypeViewModel.GhabzTypeId);
                                            jsonObject.put("Amount", EshterakAmount);
                                            jsonObject.put("StreetId", StreetId);
                                            jsonObject.put("Comment", Comment);
                                            // Made final so the anonymous request subclass below
                                            // can capture it in getBody.
                                            final String requestBody = jsonObject.toString();
                                            StringRequest stringRequest = new StringRequest(Request.Method.POST, Master.GET_CreateEshterak_URL(), new Response.Listener<String>()
                                            {
                                                @Override
                                                public void onResponse(String response)
                                                {
                                                    // The reply body is read as a number; a positive
                                                    // value is taken as the new record's id, and 0 or
                                                    // below shows the save-error toast.
                                                    if (Long.valueOf(response) > 0)
                                                    {
                                                        Toast.makeText(Master.MASTER_CONTEXT, "اطلاعات با موفقیت ذخیره شد", Toast.LENGTH_SHORT).show();
                                                        // Only source 1 writes the new id into
                                                        // GhabzEditActivity's static fields and list; other
                                                        // sources keep the sheet open after the success
                                                        // toast.
                                                        if (source == 1)
                                                        {
                                                            GhabzEditActivity.EshterakId = Long.valueOf(response);
                                                            GhabzEditActivity.TxtEshterakId.setText(response);
                                                            // The list entry is built from the values just
                                                            // submitted, with the street name taken from
                                                            // TxtStreetName's current text and the ghabz type
                                                            // name from the spinner selection captured at submit
                                                            // time.
                                                            GhabzEditActivity.EshterakList.add(new EshterakListViewModel(Long.valueOf(response), PersonId, GhabzEditActivity.PersonFullName, ghabzTypeViewModel.GhabzTypeName, EdtEhdakonandeh.getText().toString(), TxtStreetName.getText().toString(), StreetId, 0.0, Tell, Mobile, EshterakAmount, Address, false));
                                                            BtsDialog.dismiss();
                                                        }
                                                    }
                                                    else
                                                    {
                                                        Toast.makeText(Master.MASTER_CONTEXT, "در ذخیره اطلاعات خطایی رخ داد", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }, new Response.ErrorListener()
                                            {
                                                @Override
                                                public void onErrorResponse(VolleyError error)
                                                {
                                                    Toast.makeText(Master.MASTER_CONTEXT, "خطایی رخ داد", Toast.LENGTH_SHORT).show();
                                                }
                                            })
                                            {
                                                // Overridden so the POST carries the JSON string as
                                                // its body instead of form parameters.
                                                @Override
                                                public byte[] getBody() throws AuthFailureError
                                                {
                                                    try
                                                    {
                                                        // Encodes the JSON as UTF-8 bytes so the Persian
                                                        // text survives; an UnsupportedEncodingException
                                                        // yields a null body.
                                                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                                                    }
                                                    catch (UnsupportedEncodingException uee)
                                                    {
                                                        return null;
                                                    }
                                                }

                                                // Matches the body's encoding so the server reads it
                                                // as UTF-8 JSON.
                                                @Override
                                                public String getBodyContentType()
                                                {
                                                    return "application/json; charset=utf-8";
                                                }
                                            };
                                            // Waits up to 60000 ms with 0 retries, so each tap
                                            // sends the POST once, and a timeout reaches the error
                                            // listener instead of being sent again.
                                            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                            // Sent through the shared queue; Volley delivers the
                                            // listeners on the main thread, which lets them touch
                                            // the views and toasts directly.
                                            Master.REQUEST_QUEUE.add(stringRequest);
                                        }
                                        catch (Exception ex)
                                        {
                                            Toast.makeText(Master.MASTER_CONTEXT, "خطایی رخ داد", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                            else
                            {
                                Toast.makeText(Master.MASTER_CONTEXT, "آدرس تعیین نشده است", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(Master.MASTER_CONTEXT, "تلفن همراه تعیین نشده است", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(Master.MASTER_CONTEXT, "کد نیکوکار نامعتبر است", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(Master.MASTER_CONTEXT, "خطا هنگام اتصال به اینترنت", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The same dialog is also kept in the static BtsDialog, which the save handler dismisses.
        return BtsDialog;
    }

    /**
     * Loads ghabz types into the spinner, showing the progress bar in place of the arrow while
     * loading. A placeholder with id -1 is always put first. On an empty array, a parse error or a
     * request error both the arrow and the progress bar are hidden and no adapter is set. Offline,
     * no request is made and the arrow stays.
     */
    private void Fill_GhabzType_DropDown()
    {
        if (Lib.isNetworkReachable(Master.MASTER_CONTEXT))
        {
            // The arrow is swapped for the progress bar only when a request is actually sent.
            ImgSpinnerGhabzType.setVisibility(View.GONE);
            PrgBarGhabzType.setVisibility(View.VISIBLE);
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, Master.GET_GhabzTypes_URL(), null, new Response.Listener<JSONArray>()
            {
                @Override
                public void onResponse(JSONArray response)
                {
                    if (response.length() != 0)
                    {
                        final ArrayList<GhabzTypeViewModel> FillGhabzTypesList = new ArrayList<>();
                        try
                        {
                            // Added before the parsed rows so index 0 is always the "choose" row
                            // with id -1, which submit rejects.
                            FillGhabzTypesList.add(new GhabzTypeViewModel(-1, "انتخاب کنید"));
                            for (int i = 0; i < response.length(); i++)
                            {
                                JSONObject jsonObject = response.getJSONObject(i);
                                int GhabzTypeId = jsonObject.getInt("GhabzTypeId");
                                // Names pass through Lib.persianNumber for display only; the id is
                                // used as parsed.
                                String GhabzTypeName = Lib.persianNumber(jsonObject.getString("GhabzTypeName"));
                                FillGhabzTypesList.add(new GhabzTypeViewModel(GhabzTypeId, GhabzTypeName));
                            }
                            PrgBarGhabzType.setVisibility(View.GONE);
                            ImgSpinnerGhabzType.setVisibility(View.VISIBLE);
                            // The adapter is built only after every row parses, so a bad row
                            // leaves the spinner without this list.
                            AdapterGhabzType adapterGhabzType = new AdapterGhabzType(Master.MASTER_CONTEXT, R.layout.spinner_item, FillGhabzTypesList);
                            SpinnerGhabzType.setAdapter(adapterGhabzType);
                        }
                        catch (JSONException e)
                        {
                            ImgSpinnerGhabzType.setVisibility(View.GONE);
                            PrgBarGhabzType.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        ImgSpinnerGhabzType.setVisibility(View.GONE);
                        PrgBarGhabzType.setVisibility(View.GONE);
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    ImgSpinnerGhabzType.setVisibility(View.GONE);
                    PrgBarGhabzType.setVisibility(View.GONE);
                    error.printStackTrace();
                }
            });
            Master.REQUEST_QUEUE.add(jsonArrayRequest);
        }
    }

    /**
     * Loads the chosen person's tells into SpinnerTell; callers may invoke it again after PersonId
     * changes.
     */
    public void Get_Person_Tells_From_Server()
    {
        // Cleared first so a previous person's tells never stay visible, even when no request is
        // made because the device is offline or PersonId is 0.
        SpinnerTell.setAdapter(null);
        // No placeholder row is added, so once the adapter is set the spinner selects the first
        // real tell by default.
        final ArrayList<PersonTellViewModel> PersonTellList = new ArrayList<>();
        if (Lib.isNetworkReachable(Master.MASTER_CONTEXT) && PersonId != 0)
        {
            // PersonId is appended as a query parameter using the field's value at the time of
            // this call.
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, Master.GET_PersonTells_URL() + "?personId=" + String.valueOf(PersonId), null, new Response.Listener<JSONArray>()
            {
                @Override
                public void onResponse(JSONArray response)
                {
                    if (response.length() != 0)
                    {
                        try
                        {
                            for (int i = 0; i < response.length(); i++)
                            {
                                JSONObject jsonObject = response.getJSONObject(i);
                                // This local PersonId shadows the field and only feeds the row
                                // model; the fragment's PersonId is not changed.
                                long PersonId = jsonObject.getLong("PersonId");
                                String TellName = Lib.persianNumber(jsonObject.getString("TellName"));
                                String Tell = Lib.persianNumber(jsonObject.getString("Tell"));
                                PersonTellList.add(new PersonTellViewModel(PersonId, TellName, Tell));
                            }
                            if (PersonTellList.size() > 0)
                            {
                                AdapterPersonTells adapterPersonTells = new AdapterPersonTells(Master.MASTER_CONTEXT, R.layout.spinner_item, PersonTellList);
                                SpinnerTell.setAdapter(adapterPersonTells);
                            }
                        }
                        catch (JSONException e)
                        {
                            // Rows parsed before the failure are dropped, because the adapter is
                            // cleared and the list is never used again.
                            SpinnerTell.setAdapter(null);
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        SpinnerTell.setAdapter(null);
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    SpinnerTell.setAdapter(null);
                    error.printStackTrace();
                }
            });
            Master.REQUEST_QUEUE.add(jsonArrayRequest);
        }
    }

    /**
     * Mirrors Get_Person_Tells_From_Server for mobiles; since a mobile is required on submit, no
     * adapter here means submit stops at the mobile check unless Mobile already holds a value.
     */
    public void Get_Person_Mobiles_From_Server()
    {
        // Cleared before any request so the previous person's mobiles are never offered.
        SpinnerMobile.setAdapter(null);
        final ArrayList<PersonMobileViewModel> PersonMobileList = new ArrayList<>();
        if (Lib.isNetworkReachable(Master.MASTER_CONTEXT) && PersonId != 0)
        {
            // Requests the mobiles for the current PersonId; the reply is handled later on the
            // main thread.
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, Master.GET_PersonMobiles_URL() + "?personId=" + String.valueOf(PersonId), null, new Response.Listener<JSONArray>()
            {
                @Override
                public void onResponse(JSONArray response)
                {
                    if (response.length() != 0)
                    {
                        try
                        {
                            for (int i = 0; i < response.length(); i++)
                            {
                                JSONObject jsonObject = response.getJSONObject(i);
                                // The locals PersonId and Mobile shadow the fields of the same
                                // names; the Mobile field is only set on submit from the selected
                                // row.
                                long PersonId = jsonObject.getLong("PersonId");
                                String MobileName = Lib.persianNumber(jsonObject.getString("MobileName"));
                                String Mobile = Lib.persianNumber(jsonObject.getString("Mobile"));
                                PersonMobileList.add(new PersonMobileViewModel(PersonId, MobileName, Mobile));
                            }
                            // Only a non-empty list gets an adapter; the spinner then shows the
                            // first mobile as selected.
                            if (PersonMobileList.size() > 0)
                            {
                                AdapterPersonMobiles adapterPersonMobiles = new AdapterPersonMobiles(Master.MASTER_CONTEXT, R.layout.spinner_item, PersonMobileList);
                                SpinnerMobile.setAdapter(adapterPersonMobiles);
                            }
                        }
                        catch (JSONException e)
                        {
                            SpinnerMobile.setAdapter(null);
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // An empty reply leaves no adapter, so the mobile spinner has no selection
                        // and submit keeps Mobile's earlier value.
                        SpinnerMobile.setAdapter(null);
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    SpinnerMobile.setAdapter(null);
                    error.printStackTrace();
                }
            });
            Master.REQUEST_QUEUE.add(jsonArrayRequest);
        }
    }
}
