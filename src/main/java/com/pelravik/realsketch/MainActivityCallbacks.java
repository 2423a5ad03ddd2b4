package com.pelravik.realsketch;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import androidx.appcompat.widget.TooltipPopup;
import androidx.core.view.MenuHostHelper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bumptech.glide.GlideBuilder$1;
import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.AutoValue_TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore$Function;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.android.datatransport.runtime.util.PriorityMapping;
import com.google.android.material.textfield.TextInputLayout$LengthCounter;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.components.Qualified;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.concurrent.UiExecutor;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.model.serialization.CrashlyticsReportJsonTransform;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.inject.Deferred$DeferredHandler;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.platforminfo.AutoValue_LibraryVersion;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;
import com.google.firebase.platforminfo.LibraryVersionComponent$VersionExtractor;
import com.google.firebase.sessions.FirebaseSessionsRegistrar;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

// Shared callback for several listener and factory interfaces; classId selects the behaviour.
public final class MainActivityCallbacks implements TransportScheduleCallback, SQLiteEventStore$Function, TextInputLayout$LengthCounter, LibraryVersionComponent$VersionExtractor, ComponentRegistrarProcessor, Deferred$DeferredHandler, Transformer, ComponentFactory, PurchasesUpdatedListener {

    /**
     * Fixed at construction. apply and create each read it separately, so the same number selects
     * unrelated behaviour in the two methods.
     */
    public final int classId;

    public MainActivityCallbacks(int classId) {
        this.classId = classId;
    }

    @Override
    public Object apply(Object obj) {
        switch (this.classId) {
            // Only contexts that have at least one event are listed, once each. The cursor is
            // passed to a new instance with id 7, which builds the list.
            case 3: {
                SQLiteDatabase database = (SQLiteDatabase) obj;
                return (List) SQLiteEventStore.tryWithCursor(database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                        new String[0]), new MainActivityCallbacks(7));
            }
            case 4:
                throw new SynchronizationException("Timed out while trying to open db.", (Throwable) obj);
            case 5: {
                Cursor cursor = (Cursor) obj;
                // With no rows this returns 0, not null.
                return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : Long.valueOf(0L);
            }
            case 6:
                throw new SynchronizationException("Timed out while trying to acquire the lock.", (Throwable) obj);
            case 7: {
                Cursor cursor = (Cursor) obj;
                ArrayList<Object> contexts = new ArrayList<>();
                while (cursor.moveToNext()) {
                    MenuHostHelper builder = AutoValue_TransportContext.builder();
                    builder.setBackendName(cursor.getString(1));
                    builder.setPriority(PriorityMapping.valueOf(cursor.getInt(2)));
                    String extras = cursor.getString(3);
                    // Extras are stored as Base64 with default flags. A null column stays null.
                    builder.mMenuProviders = extras == null ? null : Base64.decode(extras, 0);
                    contexts.add(builder.build());
                }
                return contexts;
            }
            case 8:
                // True when the query matched at least one row.
                return ((Cursor) obj).getCount() > 0;
            case 9:
                // Advances the cursor, and reports whether a row was there.
                return ((Cursor) obj).moveToNext();
            case 10: {
                Cursor cursor = (Cursor) obj;
                // Unlike id 5, an empty result gives null here, so the caller can tell "no row"
                // from a stored 0.
                return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : null;
            }
            // Joins the first column's blobs in row order. For example, 3-byte and 5-byte rows
            // give 8 bytes. No rows gives an empty array.
            case 11: {
                Cursor cursor = (Cursor) obj;
                ArrayList<byte[]> chunks = new ArrayList<>();
                int total = 0;
                while (cursor.moveToNext()) {
                    byte[] blob = cursor.getBlob(0);
                    chunks.add(blob);
                    total += blob.length;
                }
                byte[] result = new byte[total];
                int offset = 0;
                for (int index = 0; index < chunks.size(); index++) {
                    byte[] chunk = chunks.get(index);
                    System.arraycopy(chunk, 0, result, offset, chunk.length);
                    offset += chunk.length;
                }
                return result;
            }
            // Every id not listed above ends up here and must be given a CrashlyticsReport. It is
            // encoded as JSON in UTF-8.
            default: {
                CrashlyticsReport report = (CrashlyticsReport) obj;
                return CrashlyticsReportJsonTransform.CRASHLYTICS_REPORT_JSON_ENCODER.encode(report)
                        .getBytes(Charset.forName("UTF-8"));
            }
        }
    }

    @Override
    public Object create(TooltipPopup container) {
        switch (this.classId) {
            // Ids 0 to 2 hand out the shared background, blocking and lite executors. Id 3 hands
            // out the UI executor.
            case 0:
                return (ScheduledExecutorService) ExecutorsRegistrar.BG_EXECUTOR.get();
            case 1:
                return (ScheduledExecutorService) ExecutorsRegistrar.BLOCKING_EXECUTOR.get();
            case 2:
                return (ScheduledExecutorService) ExecutorsRegistrar.LITE_EXECUTOR.get();
            case 3:
                return UiExecutor.INSTANCE;
            case 4:
                return TransportRegistrar.$r8$lambda$cPZPPfWZLxVwhtSgzJNU9TpSidE(container);
            case 5:
                return FirebaseInstallationsRegistrar.$r8$lambda$S_TGqLUnPeNlFWH4x9vB3gPxkgs(container);
            case 6: {
                // The user-agent publisher gets every registered library version.
                Set versions = container.setOf(Qualified.unqualified(AutoValue_LibraryVersion.class));
                GlideBuilder$1 instance = GlideBuilder$1.INSTANCE;
                if (instance == null) {
                    // The instance is checked again inside the lock, so concurrent callers still
                    // create only one shared instance.
                    synchronized (GlideBuilder$1.class) {
                        instance = GlideBuilder$1.INSTANCE;
                        if (instance == null) {
                            instance = new GlideBuilder$1(1);
                            GlideBuilder$1.INSTANCE = instance;
                        }
                    }
                }
                return new DefaultUserAgentPublisher(versions, instance);
            }
            case 7:
                return FirebaseSessionsRegistrar.$r8$lambda$JITndpZCWeA0w9BDlkcI3l22oGY(container);
            case 8:
                return FirebaseSessionsRegistrar.$r8$lambda$7iASc30mC7EdZM7I_OQ831gjIS0(container);
            case 9:
                return FirebaseSessionsRegistrar.$r8$lambda$J6pcab_GxE8t9JtJBGmZvMUipGc(container);
            case 10:
                return FirebaseSessionsRegistrar.$r8$lambda$lQmicvH5m7EC8I4trkeatnIrMEc(container);
            case 11:
                return FirebaseSessionsRegistrar.$r8$lambda$I5ihp9TzyhW6n_fvGrRuWG3_PSA(container);
            // Every id not listed above falls through to this factory.
            default:
                return FirebaseSessionsRegistrar.$r8$lambda$6fUbsP5ilY_dA_BDhkpOWSVPkis(container);
        }
    }

    /**
     * These callbacks intentionally do nothing.
     */
    @Override
    public void handle(Provider provider) {
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
    }

    @Override
    public void onSchedule(Exception exc) {
    }

    @Override
    public List processRegistrar(ComponentRegistrar componentRegistrar) {
        // Returns the registrar's components unchanged, with no filtering.
        return componentRegistrar.getComponents();
    }
}
