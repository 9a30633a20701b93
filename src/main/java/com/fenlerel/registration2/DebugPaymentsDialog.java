/*
 * Debug screen that creates, stores and lists test payments as JSON ".payment" files in a
 * MSConnectPayments folder on external storage, and sets or clears a debug premium state in
 * LicenseManager. onCreate binds the views and loads the saved files through reloadPayments.
 * Button clicks go to onClick, and spinner changes go to onItemSelected. The form keeps two start
 * times as formatted text in dateView and validFromView. updateValidTo, applyPeriod and the picker
 * callbacks derive end times from those two fields and the selected period. Saving writes one file
 * per payment, which loadPayments reads back into the list.
 */
package com.fenlerel.registration2;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.awt.Color;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.ui.FullscreenDialog;

import app.filebrowser.actions.ActionClickListener3;
import app.util2.DialogUtils;
import app.features.FeatureFlags;
import app.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class DebugPaymentsDialog extends FullscreenDialog implements FullscreenDialog.Callback,
        View.OnClickListener, AdapterView.OnItemSelectedListener, TimePickerDialog.OnTimeSetListener,
        DatePickerDialog.OnDateSetListener {
    /**
     * Payments whose in-app id starts with this prefix are the ones loadPayments keeps. When the
     * bare prefix is chosen in the spinner, saving appends the period text to it.
     */
    public static final String TEST_PREFIX = "com.fenlerel.soldatra.premium.test.";
    /**
     * Cached by ensurePaymentsDir; it stays null while the folder cannot be created, so every
     * later call tries again.
     */
    public static File paymentsDir;
    /**
     * Shared by every field, list row and file conversion: day.month.year with a 24-hour
     * hour:minute:second. Text that does not match this pattern parses to null in parseDate.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    /**
     * This list is handed to each new PaymentsAdapter, so the rows show exactly its contents.
     * Indices in it are the row positions used by selectPayment.
     */
    public ArrayList<PaymentItem> payments = new ArrayList<>();
    /**
     * Position of the highlighted row; -1 means none. getView compares it with each row position
     * to tint the selected row.
     */
    public int selectedIndex = -1;
    public ListView savedPaymentsList;
    public EditText paymentIdEdit;
    public View refreshIdButton;
    public Spinner periodSpinner;
    public Spinner inAppSpinner;
    public TextView validFromView;
    public TextView validToView;
    public Button dateChangeTimeButton;
    public Button dateChangeDateButton;
    public Button validFromChangeTimeButton;
    public Button validFromChangeDateButton;
    public TextView dateView;
    public Button generateNextButton;
    public Button generateNewButton;
    public Button saveButton;
    public Button togglePremiumButton;
    public Button clearPremiumButton;

    public DebugPaymentsDialog(Context context) {
        super(context, 0);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // The layout is inflated without a parent and then passed to setContentView below, so
        // every findViewById after that call resolves inside it.
        View decor = LayoutInflater.from(getContext()).inflate(R.layout.debug_payments, null);

        setTitle("Payments");
        // Reuses the fullscreen dialog's confirm item and retitles it, so that one action reloads
        // the licence instead of confirming a form.
        toolbar.inflateMenu(R.menu.msoffice_fullscreen_dialog);
        toolbar.getMenu().findItem(R.id.confirm).setTitle("sync now");
        toolbar.setOnMenuItemClickListener(item -> {
            // "sync now": the licence is checked again with the saved payments
            if (item.getItemId() == R.id.confirm) {
                LicenseManager.getInstance().reloadLicense(true);
                dismiss();
                return true;
            }
            return false;
        });
        // Registers this dialog as the FullscreenDialog.Callback it implements.
        listener = this;
        toolbar.setNavigationIcon(com.facebook.R.drawable.abc_ic_clear_material);
        setContentView(decor);
        super.onCreate(bundle);

        savedPaymentsList = (ListView) findViewById(R.id.saved_payments);
        paymentIdEdit = (EditText) findViewById(R.id.payment_id);
        periodSpinner = (Spinner) findViewById(R.id.payment_period);
        inAppSpinner = (Spinner) findViewById(R.id.payment_in_app);
        validFromView = (TextView) findViewById(R.id.payment_valid_from);
        validToView = (TextView) findViewById(R.id.payment_valid_to);
        dateChangeTimeButton = (Button) findViewById(R.id.payment_date_change_time);
        dateChangeDateButton = (Button) findViewById(R.id.payment_date_change_date);
        validFromChangeTimeButton = (Button) findViewById(R.id.payment_valid_from_change_time);
        validFromChangeDateButton = (Button) findViewById(R.id.payment_valid_from_change_date);
        dateView = (TextView) findViewById(R.id.payment_date);
        generateNextButton = (Button) findViewById(R.id.payment_generate_next);
        generateNewButton = (Button) findViewById(R.id.payment_generate_new);
        saveButton = (Button) findViewById(R.id.payment_save_sd);
        togglePremiumButton = (Button) findViewById(R.id.toggle_premium);
        clearPremiumButton = (Button) findViewById(R.id.clear_premium);

        refreshIdButton = findViewById(R.id.payment_id_refresh);
        periodSpinner.setOnItemSelectedListener(this);
        inAppSpinner.setOnItemSelectedListener(this);
        generateNewButton.setOnClickListener(this);
        togglePremiumButton.setOnClickListener(this);
        clearPremiumButton.setOnClickListener(this);
        generateNextButton.setOnClickListener(this);
        refreshIdButton.setOnClickListener(this);
        dateChangeTimeButton.setOnClickListener(this);
        dateChangeDateButton.setOnClickListener(this);
        validFromChangeTimeButton.setOnClickListener(this);
        validFromChangeDateButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // The editing buttons start disabled because nothing is parseable yet. setDate,
        // updateValidTo, the id watcher and updateGenerateNextEnabled enable them once their input
        // exists.
        dateChangeTimeButton.setEnabled(false);
        dateChangeDateButton.setEnabled(false);
        validFromChangeTimeButton.setEnabled(false);
        validFromChangeDateButton.setEnabled(false);
        saveButton.setEnabled(false);
        generateNextButton.setEnabled(false);

        paymentIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Enables saving only while the id field is non-empty; an empty id would produce a
                // file named only ".payment".
                saveButton.setEnabled(paymentIdEdit.getText().toString().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Must run after savedPaymentsList is bound, because it installs the adapter on that list.
        reloadPayments();

        // 5 * 60 * 1000 ms is 5 minutes, which periodIndex maps to position 4 (5 - 1), so the form
        // opens with that period selected.
        periodSpinner.setSelection(periodIndex(5 * 60 * 1000));
        inAppSpinner.setAdapter(new ArrayAdapter<String>(inAppSpinner.getContext(),
                android.R.layout.simple_list_item_1, new String[]{
                TEST_PREFIX,
                TEST_PREFIX + "default",
                TEST_PREFIX + "personal",
                TEST_PREFIX + "group",
                TEST_PREFIX + "business",
                TEST_PREFIX + "personal-no-fonts-and-addons",
                TEST_PREFIX + "group-no-fonts-and-addons",
                TEST_PREFIX + "business-no-fonts-and-addons",
                TEST_PREFIX + "premium-one-off",
                TEST_PREFIX + "pro-one-off"}));

        // Activation type 12 is the value the toggle button passes to setPremiumPackage. While it
        // is active, sync and all payment editing are disabled, and the toggle offers to unset it.
        boolean premium = LicenseManager.getInstance().premiumActivationType == 12;
        if (premium) {
            togglePremiumButton.setText("Unset DEBUG Premium");
            MenuItem item = toolbar.getMenu().findItem(R.id.confirm);
            if (item != null) {
                item.setEnabled(false);
            }
            savedPaymentsList.setEnabled(false);
            paymentIdEdit.setEnabled(false);
            refreshIdButton.setEnabled(false);
            generateNewButton.setEnabled(false);
            periodSpinner.setEnabled(false);
            inAppSpinner.setEnabled(false);
        }
        // Clearing is possible only while some premium state exists, whatever its activation type.
        clearPremiumButton.setEnabled(LicenseManager.getInstance().isPremium());

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Button refundOneoffs = (Button) findViewById(R.id.refund_oneoffs);
        // The refund button is made visible and wired only for this provider value; otherwise it
        // keeps its layout default.
        if (FeatureFlags.getIapProvider() == 10) {
            ViewUtils.show2(refundOneoffs);
            refundOneoffs.setOnClickListener(ActionClickListener3.refundAction);
        }
    }

    /**
     * Clears and refills the shared list in place, then installs a fresh adapter, which also drops
     * any previous selection highlight.
     */
    public final void reloadPayments() {
        payments.clear();
        loadPayments(payments);
        PaymentsAdapter adapter = new PaymentsAdapter(getContext(), payments);
        savedPaymentsList.setAdapter(adapter);
    }

    /**
     * Returns null instead of throwing when the text is "error", "infinite", empty or otherwise
     * off-pattern. Callers treat null as "no usable start time".
     */
    public final Date parseDate(TextView validFromView) {
        Date validFrom = null;
        try {
            validFrom = dateFormat.parse(validFromView.getText().toString());
        } catch (ParseException ignored) {
        }
        return validFrom;
    }

    /**
     * Recomputes the device end time in validToView from validFromView plus the selected period.
     * Example: a start of 10:00 with a 15-minute period shows 10:15, and a period with no known
     * suffix shows "infinite".
     */
    public final void updateValidTo() {
        Date validFrom = parseDate(validFromView);
        if (validFrom == null) {
            validToView.setText("error");
        } else {
            Calendar c = Calendar.getInstance();
            c.setTime(validFrom);
            if (applyPeriod(c, periodSpinner.getSelectedItem().toString())) {
                validToView.setText("infinite");
            } else {
                validToView.setText(dateFormat.format(c.getTime()));
            }
            // Both picker buttons for validFrom are enabled only after the field held a parseable
            // time, since their click handler re-parses it and returns early on null.
            validFromChangeDateButton.setEnabled(true);
            validFromChangeTimeButton.setEnabled(true);

            updateGenerateNextEnabled();
        }
    }

    // Adds the spinner's period to the calendar; returns true when the period has no end.
    public static boolean applyPeriod(Calendar calendar, String spinnerValue) {
        if (spinnerValue.endsWith("1minute")) {
            calendar.add(Calendar.MINUTE, 1);
        } else if (spinnerValue.endsWith("2minute")) {
            calendar.add(Calendar.MINUTE, 2);
        } else if (spinnerValue.endsWith("3minute")) {
            calendar.add(Calendar.MINUTE, 3);
        } else if (spinnerValue.endsWith("4minute")) {
            calendar.add(Calendar.MINUTE, 4);
        } else if (spinnerValue.endsWith("15minute")) {
            calendar.add(Calendar.MINUTE, 15);
        } else if (spinnerValue.endsWith("25minute")) {
            calendar.add(Calendar.MINUTE, 25);
        } else if (spinnerValue.endsWith("35minute")) {
            calendar.add(Calendar.MINUTE, 35);
        } else if (spinnerValue.endsWith("45minute")) {
            calendar.add(Calendar.MINUTE, 45);
        } else if (spinnerValue.endsWith("55minute")) {
            calendar.add(Calendar.MINUTE, 55);
        } else if (spinnerValue.endsWith("5minute")) {
            calendar.add(Calendar.MINUTE, 5);
        } else if (spinnerValue.endsWith("10minute")) {
            calendar.add(Calendar.MINUTE, 10);
        } else if (spinnerValue.endsWith("20minute")) {
            calendar.add(Calendar.MINUTE, 20);
        } else if (spinnerValue.endsWith("30minute")) {
            calendar.add(Calendar.MINUTE, 30);
        } else if (spinnerValue.endsWith("40minute")) {
            calendar.add(Calendar.MINUTE, 40);
        } else if (spinnerValue.endsWith("50minute")) {
            calendar.add(Calendar.MINUTE, 50);
        } else if (spinnerValue.endsWith("1hour")) {
            // Calendar.HOUR is the 12-hour field, but adding 1 to it moves the time forward by one
            // hour either way.
            calendar.add(Calendar.HOUR, 1);
        } else if (spinnerValue.endsWith("monthly")) {
            calendar.add(Calendar.MONTH, 1);
        } else if (spinnerValue.endsWith("yearly")) {
            calendar.add(Calendar.YEAR, 1);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Lazily resolves the folder once and caches it. Callers must check paymentsDir for null
     * afterwards, because a failed mkdir leaves it unset.
     */
    public static void ensurePaymentsDir() {
        if (paymentsDir != null)
            return;

        File extDir = Environment.getExternalStorageDirectory();
        File newDir = new File(extDir, "MSConnectPayments");
        if (newDir.exists() || newDir.mkdir()) {
            paymentsDir = newDir;
        } else if (LicenseManager.paymentsDebugEnabled) {
            // The toast is posted to the main handler so it is shown on the main thread whichever
            // thread called this static method, and only when payment debugging is on.
            BaseApplication.mainHandler.post(() -> Toast.makeText(BaseApplication.get(), "Cannot create " + newDir, Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Appends to the given list rather than replacing it, so callers clear the list first, as
     * reloadPayments does. Files that fail to read or parse still produce an item, but it is
     * dropped by the id check at the end.
     */
    public static void loadPayments(ArrayList<PaymentItem> payments) {
        ensurePaymentsDir();
        if (paymentsDir == null)
            return;

        File[] files = paymentsDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".payment");
            }
        });
        // listFiles returns null when the folder cannot be listed, for example after it was
        // removed.
        if (files == null)
            return;

        for (File file : files) {
            PaymentItem item = new PaymentItem();

            try {
                // The buffer is sized to the file length. If reading throws, the parse below runs
                // on whatever the buffer holds, and the item survives only if that yields an id.
                byte[] buff = new byte[(int) file.length()];
                try {
                    FileInputStream fis = new FileInputStream(file);
                    IoUtils.readFully(fis, buff, buff.length);
                    IoUtils.closeIfNotNull(fis);
                } catch (IOException e) {
                    Debug.assertCause(e);
                }

                // Decodes the bytes with the platform default charset.
                String text = new String(buff);
                JSONObject purchaseObj = new JSONObject(text);
                if (purchaseObj.has("id")) {
                    item.setId(purchaseObj.getString("id"));
                }
                if (purchaseObj.has("inAppItemId")) {
                    item.setInAppItemId(purchaseObj.getString("inAppItemId"));
                }
                if (purchaseObj.has("origin")) {
                    item.setOrigin(purchaseObj.getString("origin"));
                }
                if (purchaseObj.has("product")) {
                    item.setProduct(purchaseObj.getString("product"));
                }

                // One Calendar is reused for all four timestamps; each getTime call returns a new
                // Date, so the items do not share an object.
                Calendar calendar = Calendar.getInstance();
                if (purchaseObj.has("validFrom")) {
                    calendar.setTimeInMillis(purchaseObj.getLong("validFrom"));
                    item.setValidFrom(calendar.getTime());
                }
                if (purchaseObj.has("validTo")) {
                    calendar.setTimeInMillis(purchaseObj.getLong("validTo"));
                    item.setValidTo(calendar.getTime());
                }
                // The "Int" fields are the device-side start and end shown in the form. validFrom
                // and validTo are the server-side pair taken from dateView and the period.
                if (purchaseObj.has("validIntFrom")) {
                    calendar.setTimeInMillis(purchaseObj.getLong("validIntFrom"));
                    item.validIntFrom = calendar.getTime();
                }
                if (purchaseObj.has("validIntTo")) {
                    calendar.setTimeInMillis(purchaseObj.getLong("validIntTo"));
                    item.validIntTo = calendar.getTime();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // An empty payload map is set on every item, whether or not parsing succeeded.
            item.setPayload(new HashMap<>());
            if (item.getId() != null && item.getId().length() > 0) {
                // Because && binds tighter than ||, an item is kept when its in-app id has the
                // test prefix, or when payment debugging and IAP test mode are both on. In both
                // cases the id must be non-empty and the in-app id non-null.
                if (item.getInAppItemId() != null && (item.getInAppItemId().startsWith(TEST_PREFIX)
                        || LicenseManager.paymentsDebugEnabled && InAppPurchaseReflection.isIapTestMode())) {
                    payments.add(item);
                }
            }
        }
    }

    @Override
    public final void onClick(View view) {
        // The toggle only flips between no premium and activation type 12. If any premium is
        // active, the toggle unsets type 12 whatever type is active.
        if (view == togglePremiumButton) {
            if (!LicenseManager.getInstance().isPremium()) {
                LicenseManager.getInstance().setPremiumPackage(12);
                Toast.makeText(BaseApplication.get(), "Test premium set", Toast.LENGTH_SHORT).show();
            } else {
                LicenseManager.getInstance().unsetPremiumPackage(12);
                Toast.makeText(BaseApplication.get(), "Test premium unset", Toast.LENGTH_SHORT).show();
            }
            dismiss();
        }
        // This is a separate if rather than else-if, but a view equals at most one button, so only
        // one branch acts per click.
        if (view == clearPremiumButton) {
            if (LicenseManager.getInstance().isPremium()) {
                LicenseManager licenseManager = LicenseManager.getInstance();
                // Unsets whichever activation type is currently recorded, unlike the toggle, which
                // always uses 12.
                licenseManager.unsetPremiumPackage(licenseManager.premiumActivationType);
                Toast.makeText(BaseApplication.get(), "Premium unset", Toast.LENGTH_SHORT).show();
            }
            dismiss();
        } else if (view == refreshIdButton) {
            // Each generated id is "MSC." followed by a random UUID, so fresh ids do not collide
            // with saved ones in practice.
            UUID uuid = UUID.randomUUID();
            paymentIdEdit.setText("MSC." + uuid.toString());
        } else if (view == generateNewButton) {
            UUID uuid = UUID.randomUUID();
            paymentIdEdit.setText("MSC." + uuid.toString());

            // A new payment starts now: both the server start in dateView and the device start in
            // validFromView get the current time, and the device end follows from the period.
            Calendar calendar = Calendar.getInstance();
            setDate(calendar.getTime());
            validFromView.setText(dateFormat.format(calendar.getTime()));
            updateValidTo();
        } else if (view == generateNextButton) {
            // Advances to the following period: the new start is the old device start plus one
            // period. Example: a start of 10:00 with 15 minutes gives a new start of 10:15 and a
            // new end of 10:30. Nothing happens for a period with no end, where applyPeriod
            // returns true.
            Date validFrom = parseDate(validFromView);
            if (validFrom != null) {
                Calendar c = Calendar.getInstance();
                c.setTime(validFrom);
                if (!applyPeriod(c, periodSpinner.getSelectedItem().toString())) {
                    UUID uuid = UUID.randomUUID();
                    paymentIdEdit.setText("MSC." + uuid.toString());

                    setDate(c.getTime());
                    validFromView.setText(dateFormat.format(c.getTime()));
                    updateValidTo();
                }
            }
        } else if (view == dateChangeTimeButton || view == dateChangeDateButton) {
            Date validFrom;
            try {
                validFrom = dateFormat.parse(dateView.getText().toString());
            } catch (ParseException ignored) {
                validFrom = null;
            }
            if (validFrom == null)
                return;

            Calendar c = Calendar.getInstance();
            c.setTime(validFrom);
            // Tells the shared picker callbacks to edit dateView. It must be set before the picker
            // opens, because onTimeSet and onDateSet read it when the user confirms.
            editingDateField = true;

            if (view == dateChangeTimeButton) {
                // Is24HourView is true, so the picker reports the hour as 0 to 23, matching
                // HOUR_OF_DAY.
                TimePickerDialog dialog = new TimePickerDialog(getContext(),
                        DebugPaymentsDialog.this,
                        c.get(Calendar.HOUR_OF_DAY),
                        c.get(Calendar.MINUTE),
                        true);
                DialogUtils.showDialog(dialog);
            } else if (view == dateChangeDateButton) {
                DatePickerDialog dialog = new DatePickerDialog(getContext(),
                        this,
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                DialogUtils.showDialog(dialog);
            }
        } else if (view == validFromChangeTimeButton || view == validFromChangeDateButton) {
            Date validFrom;
            try {
                validFrom = dateFormat.parse(validFromView.getText().toString());
            } catch (ParseException ignored) {
                validFrom = null;
            }
            if (validFrom == null)
                return;

            Calendar c = Calendar.getInstance();
            c.setTime(validFrom);
            // False routes the picker result to validFromView, which also copies it into dateView
            // and recomputes the end.
            editingDateField = false;

            if (view == validFromChangeTimeButton) {
                TimePickerDialog dialog = new TimePickerDialog(getContext(),
                        DebugPaymentsDialog.this,
                        c.get(Calendar.HOUR_OF_DAY),
                        c.get(Calendar.MINUTE),
                        true);
                DialogUtils.showDialog(dialog);
            } else if (view == validFromChangeDateButton) {
                // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the value passes
                // through unchanged here and in onDateSet.
                DatePickerDialog dialog = new DatePickerDialog(getContext(),
                        this,
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                DialogUtils.showDialog(dialog);
            }
        } else if (view == saveButton) {
            // Duplicates are detected only among the loaded test payments. An id present only in a
            // filtered-out file would be overwritten, because the file name is derived from the
            // id.
            for (PaymentItem item : payments) {
                if (paymentIdEdit.getText().toString().equals(item.getId())) {
                    Toast.makeText(getContext(), "This payment already exists", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            PaymentItem item = new PaymentItem();
            item.setId(paymentIdEdit.getText().toString());

            // Form text that does not parse ("infinite", "error" or empty) leaves these device
            // dates null, so their keys are omitted from the file.
            try {
                item.validIntFrom = dateFormat.parse(validFromView.getText().toString());
            } catch (Exception ignored) {
            }
            try {
                item.validIntTo = dateFormat.parse(validToView.getText().toString());
            } catch (Exception ignored) {
            }
            Date date;
            try {
                date = dateFormat.parse(dateView.getText().toString());
            } catch (Exception ignored) {
                date = null;
            }
            // The server start comes from dateView. The server end is that start plus the period,
            // and stays null for a period with no end, which the list then shows as "infinite".
            item.setValidFrom(date);
            if (date != null) {
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                if (!applyPeriod(c, periodSpinner.getSelectedItem().toString())) {
                    item.setValidTo(c.getTime());
                }
            }

            // Picking the bare prefix turns the period text into the product suffix, for example
            // the prefix followed by whatever label the period spinner shows.
            String inAppItemId = inAppSpinner.getSelectedItem().toString();
            if (TEST_PREFIX.equals(inAppItemId)) {
                inAppItemId += periodSpinner.getSelectedItem().toString();
            }
            item.setInAppItemId(inAppItemId);

            ensurePaymentsDir();
            if (paymentsDir != null) {
                // The ".payment" suffix is what the filter in loadPayments matches, so a saved
                // payment reappears after reloadPayments.
                File file = new File(paymentsDir, item.getId() + ".payment");
                JSONObject purchaseObj = new JSONObject();
                try {
                    purchaseObj.put("id", item.getId());
                    purchaseObj.put("inAppItemId", item.getInAppItemId());
                    // org.json's put removes the key when the value is null, so unset origin and
                    // product never reach the file, and loadPayments' has checks skip them.
                    purchaseObj.put("origin", item.getOrigin());
                    purchaseObj.put("product", item.getProduct());
                    if (item.getValidFrom() != null)
                        purchaseObj.put("validFrom", item.getValidFrom().getTime());
                    if (item.getValidTo() != null)
                        purchaseObj.put("validTo", item.getValidTo().getTime());
                    if (item.validIntFrom != null)
                        purchaseObj.put("validIntFrom", item.validIntFrom.getTime());
                    if (item.validIntTo != null)
                        purchaseObj.put("validIntTo", item.validIntTo.getTime());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // A failure to open the file is ignored silently; the reload below then simply
                    // lacks the new entry.
                    PrintWriter out = new PrintWriter(file);
                    out.write(purchaseObj.toString());
                    out.close();
                } catch (FileNotFoundException ignored) {
                }
            }

            reloadPayments();
            // Highlights the last row of the reloaded list.
            selectPayment(payments.size() - 1);
        }
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Both spinners come here. A change of period or in-app id recomputes the device end and
        // whether a next period can be generated.
        updateValidTo();

        updateGenerateNextEnabled();
    }

    /**
     * Shared between onClick and the picker callbacks: true while a picker edits dateView, false
     * while it edits validFromView.
     */
    public boolean editingDateField = false;

    /**
     * Null clears the server start and disables its picker buttons, since the click handler cannot
     * parse an empty field.
     */
    public final void setDate(Date date) {
        if (date != null) {
            dateView.setText(dateFormat.format(date));
            dateChangeDateButton.setEnabled(true);
            dateChangeTimeButton.setEnabled(true);
        } else {
            dateView.setText("");
            dateChangeDateButton.setEnabled(false);
            dateChangeTimeButton.setEnabled(false);
        }
    }

    public final void updateGenerateNextEnabled() {
        // Position 18 is the same position periodIndex returns for a zero duration; with it
        // selected, there is no next period to step to.
        generateNextButton.setEnabled(parseDate(validFromView) != null && periodSpinner.getSelectedItemPosition() != 18/*infinite*/);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int hour, int minute) {
        // An unparseable target field is replaced with "error" rather than given a time, since
        // there is no date to apply the hour and minute to.
        TextView view = editingDateField ? dateView : validFromView;
        Date validFrom = parseDate(view);
        if (validFrom == null) {
            view.setText("error");
        } else {
            Calendar c = Calendar.getInstance();
            c.setTime(validFrom);
            // Only hour and minute change; seconds and the date are kept from the parsed value.
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minute);
            if (editingDateField) {
                setDate(c.getTime());
            } else {
                // Editing the device start also moves the server start to the same time and
                // recomputes the device end, so the two starts stay aligned.
                validFromView.setText(dateFormat.format(c.getTime()));
                setDate(c.getTime());
                updateValidTo();
            }
        }
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
        TextView view = editingDateField ? dateView : validFromView;
        Date validFrom = parseDate(view);
        if (validFrom == null) {
            view.setText("error");
        } else {
            Calendar c = Calendar.getInstance();
            c.setTime(validFrom);
            // Year, month and day are set while the time of day is kept from the parsed value.
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
            if (editingDateField) {
                setDate(c.getTime());
            } else {
                validFromView.setText(dateFormat.format(c.getTime()));
                setDate(c.getTime());
                updateValidTo();
            }
        }
    }

    // Maps a duration in milliseconds to a position in the period spinner.
    public final int periodIndex(long param) {
        // Integer division drops seconds, so anything under one minute counts as zero and maps to
        // 18.
        long minutes = param / 60 / 1000;
        if (minutes == 0) {
            return 18;
        } else if (minutes <= 5) {
            return (int) minutes - 1;
        } else if (minutes <= 60) {
            return (int) (minutes / 5) + 3;
        } else {
            if (minutes < 46080L) {
                return 16;
            } else {
                return 17;
            }
        }
    }

    /**
     * Adds the device-side start and end to the payment type; both are plain fields written and
     * read directly rather than through setters.
     */
    public static final class PaymentItem extends Payments.PaymentIn {
        public Date validIntFrom;
        public Date validIntTo;
    }

    /**
     * Loads one saved payment into the form. It does nothing while the list is disabled, which
     * happens under debug premium.
     */
    public final void selectPayment(int index) {
        if (!savedPaymentsList.isEnabled()) {
            return;
        }
        selectedIndex = index;
        if (index >= 0) {
            savedPaymentsList.setSelection(index);
        }
        ((PaymentsAdapter) savedPaymentsList.getAdapter()).notifyDataSetChanged();

        // The bounds check lets -1 or a stale index clear only the highlight without touching the
        // form.
        if (selectedIndex >= 0 && selectedIndex < payments.size()) {
            PaymentItem item = payments.get(selectedIndex);

            paymentIdEdit.setText(item.getId());

            setDate(item.getValidFrom());
            String validIntFrom;
            if (item.validIntFrom != null) {
                validIntFrom = dateFormat.format(item.validIntFrom);
            } else {
                validIntFrom = "infinite";
            }
            // A missing device date shows "infinite", which parseDate then rejects, so the
            // validFrom picker and "generate next" stay unusable for such entries.
            validFromView.setText(validIntFrom);

            String validIntTo;
            if (item.validIntTo != null) {
                validIntTo = dateFormat.format(item.validIntTo);
            } else {
                validIntTo = "infinite";
            }
            validToView.setText(validIntTo);

            // The period is recovered from the server duration. Example: a 15-minute span gives 15
            // / 5 + 3 = 6. A missing server start or end selects position 18. When the position
            // changes, the spinner's onItemSelected recomputes validToView from the device start.
            if (item.getValidTo() == null || item.getValidFrom() == null) {
                periodSpinner.setSelection(periodIndex(0));
            } else {
                periodSpinner.setSelection(periodIndex(item.getValidTo().getTime() - item.getValidFrom().getTime()));
            }
        }
    }

    public final class PaymentsAdapter extends ArrayAdapter<PaymentItem> {

        public PaymentsAdapter(final Context context, ArrayList<PaymentItem> items) {
            super(context, R.layout.debug_payment_list_item, R.id.order_id, items);
        }

        @Override
        public final boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public final boolean isEnabled(int i) {
            return true;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            // The superclass creates or reuses the row and fills its order_id view from toString.
            // That text is replaced right below.
            View row = super.getView(position, convertView, parent);

            PaymentItem item = getItem(position);

            TextView idLabel = (TextView) row.findViewById(R.id.order_id);
            idLabel.setText(Html.fromHtml("<b>Order:</b><br/>" + item.getId()));

            TextView inAppItemIdLabel = (TextView) row.findViewById(R.id.product_id);
            inAppItemIdLabel.setText(Html.fromHtml("<b>InAppItemId:</b><br/>" + item.getInAppItemId()));

            String validFromValue;
            if (item.getValidFrom() != null) {
                validFromValue = dateFormat.format(item.getValidFrom());
            } else {
                validFromValue = "infinite";
            }
            TextView purchaseTimeLabel = (TextView) row.findViewById(R.id.purchase_time);
            purchaseTimeLabel.setText(Html.fromHtml("<b>server from:</b><br/>" + validFromValue));

            String validToValue;
            if (item.getValidTo() != null) {
                validToValue = dateFormat.format(item.getValidTo());
            } else {
                validToValue = "infinite";
            }
            TextView purchaseTimeToLabel = (TextView) row.findViewById(R.id.purchase_time_to);
            purchaseTimeToLabel.setText(Html.fromHtml("<b>server to:</b><br/>" + validToValue));

            String intFromValue;
            if (item.validIntFrom != null) {
                intFromValue = dateFormat.format(item.validIntFrom);
            } else {
                intFromValue = "infinite";
            }
            TextView purchaseTimeIntLabel = (TextView) row.findViewById(R.id.purchase_time_int);
            purchaseTimeIntLabel.setText(Html.fromHtml("<b>device from:</b><br/>" + intFromValue));

            String intToValue;
            if (item.validIntTo != null) {
                intToValue = dateFormat.format(item.validIntTo);
            } else {
                intToValue = "infinite";
            }
            TextView purchaseTimeIntToLabel = (TextView) row.findViewById(R.id.purchase_time_int_to);
            purchaseTimeIntToLabel.setText(Html.fromHtml("<b>device to:</b><br/>" + intToValue));

            if (selectedIndex == position) {
                // Subtracting 0x404000 lowers the red and green bytes by 0x40 each and leaves
                // blue, giving a bluish tint to the selected row on either stripe colour.
                row.setBackgroundColor((position % 2 == 0 ? Color.LIGHT_GRAY : Color.WHITE).getArgb() - 0x404000);
            } else {
                row.setBackgroundColor((position % 2 == 0 ? Color.LIGHT_GRAY : Color.WHITE).getArgb());
            }

            // The click is bound per row with the captured position, so selection goes through
            // selectPayment instead of the list's item-click listener.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPayment(position);
                }
            });
            return row;
        }
    }
}
