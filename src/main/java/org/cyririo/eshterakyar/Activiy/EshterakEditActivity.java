/*
 * Builds and sends one create request for an eshterak record from a form: a person, a tell and a
 * mobile chosen from spinners filled from the server, an address, a ghabz type, an amount, a
 * street and an optional description. The public static fields PersonId, Address and StreetId, and
 * the static views, are state that code outside the instance can reach. The two static loaders
 * read PersonId and fill SpinnerTell and SpinnerMobile from it, so PersonId must be set before
 * they are called. Submit checks the inputs in a fixed order, POSTs them as JSON and, on a
 * positive id in the reply, opens EshterakCreateResultActivity. onStop puts the shared state back
 * to its unset values.
 */
package org.cyririo.eshterakyar.Activiy;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.cyririo.eshterakyar.AdapterSpinner.AdapterGhabzType;
import org.cyririo.eshterakyar.AdapterSpinner.AdapterPersonMobiles;
import org.cyririo.eshterakyar.AdapterSpinner.AdapterPersonTells;
import org.cyririo.eshterakyar.BottomSheet.BtsAddPerson;
import org.cyririo.eshterakyar.BottomSheet.BtsEditContactInfo;
import org.cyririo.eshterakyar.BottomSheet.BtsSearchPerson;
import org.cyririo.eshterakyar.BottomSheet.BtsSearchStreet;
import org.cyririo.eshterakyar.BottomSheet.BtsSelectAddress;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.GhabzTypeViewModel;
import org.cyririo.eshterakyar.Model.PersonMobileViewModel;
import org.cyririo.eshterakyar.Model.PersonTellViewModel;
import org.cyririo.eshterakyar.Other.CustomSpinner;
import org.cyririo.eshterakyar.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EshterakEditActivity extends BaseActivity
{
	private LinearLayout MainLayout;
	private RelativeLayout LayoutBack;
	/**
	 * These views are static so that the static loaders Get_Person_Tells_From_Server and
	 * Get_Person_Mobiles_From_Server can reach them. Each onCreate points them at the newest
	 * instance's layout.
	 */
	public static TextView TxtPersonFullName;
	private RelativeLayout LayoutSearchPerson;
	public static EditText EdtEhdakonandeh;
	public static CustomSpinner SpinnerTell;
	public static ImageView ImgSpinnerTellDropDown;
	public static CustomSpinner SpinnerMobile;
	public static ImageView ImgSpinnerMobileDropDown;
	public static TextView TxtAddress;
	public static Button BtnSelectAddress;
	private CustomSpinner SpinnerGhabzType;
	private ImageView ImgSpinnerGhabzType;
	private ProgressBar PrgBarGhabzType;
	private ImageView ImgSearchStreet;
	public static TextView TxtStreetName;
	private RelativeLayout LayoutAddPerson;
	private EditText EdtEshterakAmount;
	private EditText EdtDescription;
	private Button BtnEditPersonContactInfo;
	private Button BtnSubmit;

	/**
	 * -1 means no person chosen. Submit rejects only -1, while the address and contact-info
	 * buttons reject both -1 and 0, and the loaders skip only 0.
	 */
	public static long PersonId = -1;
	/**
	 * Empty means no address chosen. Submit refuses to send until it is non-empty, and onStop
	 * resets it to empty.
	 */
	public static String Address = "";
	/**
	 * -1 means no street chosen. Submit checks it after the amount, and onStop resets it.
	 */
	public static int StreetId = -1;

	/**
	 * Kept as a field so the response, error and exception paths of submit can dismiss the
	 * indefinite "saving" bar that was shown before the request was queued.
	 */
	Snackbar snackbar;

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_eshterak_edit);

		MainLayout = findViewById(R.id.layout_a_editEshterak_main);
		LayoutBack = findViewById(R.id.layout_back);
		TxtPersonFullName = findViewById(R.id.txt_personFullName);
		LayoutSearchPerson = findViewById(R.id.layout_searchPerson);
		EdtEhdakonandeh = findViewById(R.id.edt_ehdakonandeh);
		SpinnerTell = findViewById(R.id.spinner_tell);
		ImgSpinnerTellDropDown = findViewById(R.id.img_spinner_tell);
		SpinnerMobile = findViewById(R.id.spinner_mobile);
		ImgSpinnerMobileDropDown = findViewById(R.id.img_spinner_mobile);
		TxtAddress = findViewById(R.id.txt_address);
		BtnSelectAddress = findViewById(R.id.btn_select_address);
		SpinnerGhabzType = findViewById(R.id.spinner_ghabzType);
		ImgSpinnerGhabzType = findViewById(R.id.img_spinner_ghabzType);
		PrgBarGhabzType = findViewById(R.id.prgBar_spinner_ghabzType);
		ImgSearchStreet = findViewById(R.id.img_searchStreet);
		TxtStreetName = findViewById(R.id.txt_streetName);
		LayoutAddPerson = findViewById(R.id.layout_a_addPerson);
		EdtEshterakAmount = findViewById(R.id.edt_eshterakAmount);
		EdtDescription = findViewById(R.id.edt_description);
		BtnEditPersonContactInfo = findViewById(R.id.btn_edit_personContactInfo);
		BtnSubmit = findViewById(R.id.btn_submit);

		// Tells and mobiles are requested only when the starting intent carries PersonId. Without
		// that extra, PersonId keeps whatever static value it already had, and both spinners stay
		// empty.
		Bundle extras = getIntent().getExtras();

		if (extras != null)
		{
			if (extras.containsKey("PersonId"))
			{
				PersonId = extras.getLong("PersonId");

				// The two requests are queued independently, so they can finish in either order.
				// Each one only replaces the adapter of its own spinner.
				Get_Person_Tells_From_Server();
				Get_Person_Mobiles_From_Server();
			}

			if (extras.containsKey("PersonFullName"))
			{
				TxtPersonFullName.setText(extras.getString("PersonFullName"));
			}
		}

		// Ghabz types do not depend on the person, so they load on every create, even without
		// extras.
		Fill_GhabzType_DropDown();

		LayoutSearchPerson.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A new bottom sheet is built on every click, given its source number, and shown
				// under a tag specific to this screen.
				BtsSearchPerson btsSearchPerson = new BtsSearchPerson();
				btsSearchPerson.source = 1;
				btsSearchPerson.show(getSupportFragmentManager(), "EshterakEditActivity-SearchPerson");
			}
		});

		LayoutAddPerson.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BtsAddPerson btsAddPerson = new BtsAddPerson();
				btsAddPerson.source = 1;
				btsAddPerson.show(getSupportFragmentManager(), "EshterakEditActivity-AddPerson");
			}
		});

		BtnSelectAddress.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opening the address picker needs both a network connection and a real person id,
				// meaning neither -1 nor 0. The id is handed over with SetPersonId before show.
				if (Lib.isNetworkReachable(EshterakEditActivity.this))
				{
					if (PersonId != -1 && PersonId != 0)
					{
						BtsSelectAddress btsSelectAddress = new BtsSelectAddress();
						btsSelectAddress.SetPersonId(PersonId);
						btsSelectAddress.Source = 1;
						btsSelectAddress.show(getSupportFragmentManager(), "EshterakEditActivity-SelectAddress");
					}
					else
					{
						Lib.bottomErrorMessage(MainLayout, "ابتدا نیکوکار را انتخاب کنید");
					}
				}
				else
				{
					Lib.bottomErrorMessage(MainLayout,"خطا هنگام اتصال به اینترنت");
				}
			}
		});

		ImgSearchStreet.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BtsSearchStreet btsSearchStreet = new BtsSearchStreet();
				btsSearchStreet.source = 3;
				btsSearchStreet.show(getSupportFragmentManager(), "EshterakEditActivity-SearchStreet");

			}
		});

		BtnEditPersonContactInfo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Unlike the address button, this path does not check the network before opening
				// the sheet.
				if (PersonId != -1 && PersonId != 0)
				{
					BtsEditContactInfo btsEditContactInfo = new BtsEditContactInfo();
					btsEditContactInfo.source = 2;
					btsEditContactInfo.PersonId = PersonId;
					btsEditContactInfo.show(getSupportFragmentManager(), "EshterakEditActivity-EditPersonContactInfo");
				}
				else
				{
					Lib.bottomErrorMessage(MainLayout,"نیکوکار مشخص نشده است");
				}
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
				// setText below fires afterTextChanged again. Removing this watcher first stops it
				// from reformatting its own output in an endless loop, and it is re-added at the
				// end.
				EdtEshterakAmount.removeTextChangedListener(this);

				String enteredAmount = EdtEshterakAmount.getText().toString();

				// Empty text is left alone, so the user can clear the field. Any non-empty text is
				// replaced by Lib.formatAmount's result, and the caret is moved to the end so
				// typing continues after the last digit.
				if (!TextUtils.isEmpty(enteredAmount))
				{
					String formattedAmount = Lib.formatAmount(enteredAmount);

					EdtEshterakAmount.setText(formattedAmount);
					EdtEshterakAmount.setSelection(formattedAmount.length());
				}

				EdtEshterakAmount.addTextChangedListener(this);
			}
		});

		BtnSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Checks run in this order: network, person, mobile, address, ghabz type, empty
				// amount, amount above zero, street. The first one that fails shows its message
				// and returns, so only one error appears per tap. A tell is optional, and no
				// selection is sent as "".
				if (Lib.isNetworkReachable(EshterakEditActivity.this))
				{
					final PersonTellViewModel selectedPersonTellItem;
					final PersonMobileViewModel selectedPersonMobileItem;
					String selectedTell;
					String selectedMobile;
					String description;
					long eshterakAmount;

					if (PersonId != -1)
					{
						// getSelectedItem is null when the spinner has no adapter, for example
						// after a failed or empty load cleared it. That case falls through to an
						// empty string.
						if (SpinnerTell.getSelectedItem() != null)
							selectedPersonTellItem = (PersonTellViewModel) SpinnerTell.getSelectedItem();
						else
							selectedPersonTellItem = null;


						selectedTell = (selectedPersonTellItem != null ? selectedPersonTellItem.Tell : "");

						if (SpinnerMobile.getSelectedItem() != null)
							selectedPersonMobileItem = (PersonMobileViewModel) SpinnerMobile.getSelectedItem();
						else
							selectedPersonMobileItem = null;

						selectedMobile = (selectedPersonMobileItem != null ? selectedPersonMobileItem.Mobile : "");

						// The mobile is required. If the mobile load returned nothing or failed,
						// SpinnerMobile has no adapter and submit stops here.
						if (selectedMobile == null || selectedMobile.isEmpty())
						{
							Lib.bottomErrorMessage(MainLayout,"تلفن همراه تعیین نشده است");

							return;
						}
						else
						{
							if (Address == null || Address.isEmpty())
							{
								Lib.bottomErrorMessage(MainLayout,"آدرس تعیین نشده است");

								return;
							}
							else
							{
								// GhabzTypeId -1 belongs to the placeholder item that
								// Fill_GhabzType_DropDown puts at index 0. Selecting it, or a
								// spinner left empty because the types did not load, counts as
								// no type chosen.
								final GhabzTypeViewModel selectedGhabzTypeItem = (GhabzTypeViewModel) SpinnerGhabzType.getSelectedItem();
								int GhabzTypeId = (selectedGhabzTypeItem != null ? selectedGhabzTypeItem.GhabzTypeId : -1);

								if (GhabzTypeId == -1)
								{
									Lib.bottomErrorMessage(MainLayout,"نوع اشتراک تعیین نشده است");

									return;
								}
								else
								{
									// This checks the raw text before parsing, so an untouched
									// field gets the "not set" message rather than the "invalid"
									// one.
									if (EdtEshterakAmount.getText().toString().equals(""))
									{
										Lib.bottomErrorMessage(MainLayout,"مبلغ اشتراک تعیین نشده است");

										return;
									}
									else
									{
										// Commas added by the formatter are stripped before
										// parsing. For example, "1,500,000" becomes 1500000. An
										// amount too long for a long counts as invalid.
										eshterakAmount = Lib.parseAmount(EdtEshterakAmount.getText().toString());

										if (eshterakAmount <= 0)
										{
											Lib.bottomErrorMessage(MainLayout,"مبلغ اشتراک نامعتبر است");

											return;
										}
										else
										{
											if (StreetId == -1)
											{
												Lib.bottomErrorMessage(MainLayout,"خیابان مشخص نشده است");

												return;
											}
											else
											{
												description = (EdtDescription.getText().toString().equals("") ? "" : EdtDescription.getText().toString());

												// LENGTH_INDEFINITE keeps the bar up until the
												// listener or catch block dismisses it. It is
												// coloured orange with white right-to-left text in
												// Master.MAIN_FONT_LIGHT.
												snackbar = Snackbar.make(MainLayout, "در حال ذخیره... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
												View snackView = snackbar.getView();
												snackView.setBackgroundColor(Color.rgb(255, 94, 19));
												TextView snackbarText = snackView.findViewById(R.id.snackbar_text);
												snackbarText.setTextColor(Color.WHITE);
												snackbarText.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
												snackbarText.setTypeface(Master.MAIN_FONT_LIGHT);
												snackbar.show();

												try
												{
													JSONObject jsonBody = new JSONObject();
													// The id is stored as a string preference and
													// defaults to "-1". A stored value that is not a
													// number makes Integer.valueOf throw, which lands in
													// the catch below.
													jsonBody.put("MamorId", Integer.valueOf(Master.PREFERENCES.getString("MAMOR_ID", "-1")));
													jsonBody.put("PersonId", PersonId);
													jsonBody.put("Ehdakonandeh", EdtEhdakonandeh.getText().toString());
													// The loaders passed tells and mobiles through
													// Lib.persianNumber for display. englishNumber is
													// applied here before sending.
													jsonBody.put("Phone", Lib.englishNumber(selectedTell));
													jsonBody.put("PersonMobile", Lib.englishNumber(selectedMobile));
													jsonBody.put("Address", Address);
													jsonBody.put("GhabzTypeId", GhabzTypeId);
													jsonBody.put("Amount", eshterakAmount);
													jsonBody.put("StreetId", StreetId);
													jsonBody.put("Comment", description);

													final String mRequestBody = jsonBody.toString();

													// Posts the JSON to the create URL. The reply body
													// is read as a plain number: the new EshterakId.
													final StringRequest stringRequest = new StringRequest(Request.Method.POST, Master.GET_CreateEshterak_URL(), new Response.Listener<String>()
													{
														@Override
														public void onResponse(String response) // response contains EshterakId
														{
															snackbar.dismiss();

															// An id above zero opens the result screen with
															// EshterakId and the current PersonId. A value of
															// zero or below is treated as a server-side failure.
															if (Long.valueOf(response) > 0)
															{
																snackbar.dismiss();

																Intent intent = new Intent(EshterakEditActivity.this, EshterakCreateResultActivity.class);
																intent.putExtra("EshterakId", Long.valueOf(response));
																intent.putExtra("PersonId", PersonId);
																startActivity(intent);
															}
															else
															{
																Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
															}
														}
													}, new Response.ErrorListener()
													{
														@Override
														public void onErrorResponse(VolleyError error)
														{
															snackbar.dismiss();

															Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
														}
													})
													{
														// A plain StringRequest would send form parameters.
														// These two overrides make it send mRequestBody as
														// UTF-8 bytes under a JSON content type.
														@Override
														public String getBodyContentType()
														{
															return "application/json; charset=utf-8";
														}

														@Override
														public byte[] getBody() throws AuthFailureError
														{
															try
															{
																return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
															}
															catch (UnsupportedEncodingException uee)
															{
																return null;
															}
														}
													};


													// A 60 000 ms timeout with zero retries means a slow
													// create is not re-posted by Volley, which could
													// otherwise produce a second record.
													stringRequest.setRetryPolicy(new DefaultRetryPolicy(
															60000,
															0, // 0 means no retry
															DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // 1 * timeout

													// Volley delivers both listeners on the main thread,
													// so they can touch the views and the snackbar
													// directly.
													Master.REQUEST_QUEUE.add(stringRequest);
												}
												catch (Exception ex)
												{
													snackbar.dismiss();

													Lib.bottomErrorMessage(MainLayout, "خطایی رخ داد");
												}

											}
										}
									}
								}
							}
						}
					}
					else
					{
						// PersonId is still -1 here, so no person has been chosen or passed in the
						// intent.
						Lib.bottomErrorMessage(MainLayout,"نیکوکار مشخص نشده است");

						return;
					}
				}
				else
				{
					Lib.bottomErrorMessage(MainLayout,"خطا هنگام اتصال به اینترنت");
				}
			}
		});

		// Opening a spinner turns its arrow from 0 to 180 degrees over 300 ms, and closing turns
		// it back. The same pattern is repeated for the mobile and ghabz type spinners.
		SpinnerTell.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener()
		{
			@Override
			public void onSpinnerOpened(Spinner spin)
			{
				ObjectAnimator.ofFloat(ImgSpinnerTellDropDown, "Rotation", 0f, 180f).setDuration(300).start();
			}

			@Override
			public void onSpinnerClosed(Spinner spin)
			{
				ObjectAnimator.ofFloat(ImgSpinnerTellDropDown, "Rotation", 180f, 0f).setDuration(300).start();
			}
		});

		SpinnerMobile.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener()
		{
			@Override
			public void onSpinnerOpened(Spinner spin)
			{
				ObjectAnimator.ofFloat(ImgSpinnerMobileDropDown, "Rotation", 0f, 180f).setDuration(300).start();
			}

			@Override
			public void onSpinnerClosed(Spinner spin)
			{
				ObjectAnimator.ofFloat(ImgSpinnerMobileDropDown, "Rotation", 180f, 0f).setDuration(300).start();
			}
		});

		SpinnerGhabzType.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener()
		{
			@Override
			public void onSpinnerOpened(Spinner spin)
			{
				ObjectAnimator.ofFloat(ImgSpinnerGhabzType, "Rotation", 0f, 180f).setDuration(300).start();
			}

			@Override
			public void onSpinnerClosed(Spinner spin)
			{
				ObjectAnimator.ofFloat(ImgSpinnerGhabzType, "Rotation", 180f, 0f).setDuration(300).start();
			}
		});

		LayoutBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
	}

	/**
	 * Loads subscription types into SpinnerGhabzType with a "select" placeholder (id -1) first.
	 * The dropdown arrow is swapped for a progress bar while the request runs. On an empty list, a
	 * parse error or a network error, both are hidden and no adapter is set.
	 */
	private void Fill_GhabzType_DropDown()
	{
		// Without a network, nothing is requested. The arrow stays visible and the spinner has no
		// adapter, so submit reports no type chosen.
		if (Lib.isNetworkReachable(EshterakEditActivity.this))
		{
			final ArrayList<GhabzTypeViewModel> GhabzTypeList = new ArrayList<>();

			ImgSpinnerGhabzType.setVisibility(View.GONE);
			PrgBarGhabzType.setVisibility(View.VISIBLE);

			JsonArrayRequest jsArrReq = new JsonArrayRequest(Request.Method.GET, Master.GET_GhabzTypes_URL(), null, new Response.Listener<JSONArray>()
			{
				@Override
				public void onResponse(JSONArray response)
				{
					if (response.length() != 0)
					{
						int ghabzTypeId;
						String ghabzTypeName;

						// Starts the list from empty, so it only ever contains this response's
						// rows.
						GhabzTypeList.clear();

						try
						{
							// The placeholder goes in at index 0 with id -1, the value submit
							// treats as "no type chosen". For a response of 3 types, the adapter
							// gets 4 items.
							GhabzTypeList.add(new GhabzTypeViewModel(-1, "انتخاب کنید"));

							for (int i = 0; i < response.length(); i++)
							{
								JSONObject obj = response.getJSONObject(i);

								ghabzTypeId = obj.getInt("GhabzTypeId");
								// Names pass through Lib.persianNumber so any digits in them
								// display in Persian form.
								ghabzTypeName = Lib.persianNumber(obj.getString("GhabzTypeName"));

								GhabzTypeList.add(new GhabzTypeViewModel(ghabzTypeId, ghabzTypeName));
							}

							// The adapter is set and the arrow shown only after every row parses.
							// A JSONException partway through leaves the spinner without an
							// adapter.
							PrgBarGhabzType.setVisibility(View.GONE);
							ImgSpinnerGhabzType.setVisibility(View.VISIBLE);
							SpinnerGhabzType.setAdapter(new AdapterGhabzType(EshterakEditActivity.this, R.layout.spinner_item, GhabzTypeList));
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

			Master.REQUEST_QUEUE.add(jsArrReq);
		}
	}

	/**
	 * Static, and uses Master.MASTER_CONTEXT instead of an activity, so it can be called without
	 * an instance. It reads PersonId at call time and sends it as the personId query parameter.
	 */
	public static void Get_Person_Tells_From_Server()
	{
		if (Lib.isNetworkReachable(Master.MASTER_CONTEXT))
		{
			if (PersonId != 0)
			{
				final ArrayList<PersonTellViewModel> PersonTellList = new ArrayList<>();

				// A non-empty reply replaces the adapter with one row per object. An empty reply,
				// a parse error or a network error sets the adapter to null, which empties the
				// spinner.
				JsonArrayRequest jsArrReq = new JsonArrayRequest(Request.Method.GET, Master.GET_PersonTells_URL() + "?personId=" + String.valueOf(PersonId), null, new Response.Listener<JSONArray>()
				{
					@Override
					public void onResponse(JSONArray response)
					{
						if (response.length() != 0)
						{
							// This local PersonId shadows the static field inside the listener.
							// The value read from each row goes only into the view model.
							long PersonId;
							String TellName;
							String Tell;

							try
							{
								for (int i = 0; i < response.length(); i++)
								{
									JSONObject obj = response.getJSONObject(i);

									PersonId = obj.getLong("PersonId");
									TellName = Lib.persianNumber(obj.getString("TellName"));
									// The stored Tell is converted with persianNumber for display.
									// Submit converts it back with englishNumber before sending.
									Tell = Lib.persianNumber(obj.getString("Tell"));

									PersonTellList.add(new PersonTellViewModel(PersonId, TellName, Tell));
								}

								if (PersonTellList.size() > 0)
									SpinnerTell.setAdapter(new AdapterPersonTells(Master.MASTER_CONTEXT, R.layout.spinner_item, PersonTellList));
							}
							catch (JSONException e)
							{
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

				Master.REQUEST_QUEUE.add(jsArrReq);
			}
		}
	}

	/**
	 * Works like the tell loader but for mobiles. Because submit requires a mobile, an empty or
	 * failed load here blocks submission until a reload succeeds.
	 */
	public static void Get_Person_Mobiles_From_Server()
	{
		if (Lib.isNetworkReachable(Master.MASTER_CONTEXT))
		{
			if (PersonId != 0)
			{
				final ArrayList<PersonMobileViewModel> PersonMobileList = new ArrayList<>();

				JsonArrayRequest jsArrReq = new JsonArrayRequest(Request.Method.GET, Master.GET_PersonMobiles_URL() + "?personId=" + String.valueOf(PersonId), null, new Response.Listener<JSONArray>()
				{
					@Override
					public void onResponse(JSONArray response)
					{
						if (response.length() != 0)
						{
							long PersonId;
							String MobileName;
							String Mobile;

							try
							{
								for (int i = 0; i < response.length(); i++)
								{
									JSONObject obj = response.getJSONObject(i);

									PersonId = obj.getLong("PersonId");
									MobileName = Lib.persianNumber(obj.getString("MobileName"));
									// The Mobile value is kept in Persian digits for the spinner.
									// Submit's englishNumber call reverses this.
									Mobile = Lib.persianNumber(obj.getString("Mobile"));

									PersonMobileList.add(new PersonMobileViewModel(PersonId, MobileName, Mobile));
								}

								if (PersonMobileList.size() > 0)
									SpinnerMobile.setAdapter(new AdapterPersonMobiles(Master.MASTER_CONTEXT, R.layout.spinner_item, PersonMobileList));
							}
							catch (JSONException e)
							{
								SpinnerMobile.setAdapter(null);

								e.printStackTrace();
							}
						}
						else
						{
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

				Master.REQUEST_QUEUE.add(jsArrReq);
			}
		}
	}



	@Override
	protected void onStop()
	{
		super.onStop();

		// onStop also runs when EshterakCreateResultActivity covers this screen. Coming back finds
		// PersonId, StreetId and Address unset, so submit asks for a person again even though the
		// views still show the old choices.
		PersonId = -1;
		StreetId = -1;
		Address = "";

	}
}
