/*
 * View saved state that carries an int value, an int type and three boolean flags. It writes them
 * to a Parcel after the superclass state and reads them back in the same order. CREATOR rebuilds
 * it with or without a class loader.
 */
package com.cleversolutions.internal.consent;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.customview.view.AbsSavedState;

public final class ConsentSavedState extends AbsSavedState {

    public ConsentSavedState(@NonNull Parcel source, ClassLoader loader) {
        super(source, loader);
        // Reads must follow the order used in writeToParcel; changing only one side shifts every
        // later field.
        value = source.readInt();
        type = source.readInt();
        // Booleans are stored as ints: 1 reads as true, and any other int reads as false.
        enabled = source.readInt() == 1;
        visible = source.readInt() == 1;
        locked = source.readInt() == 1;
    }

    @Override
    public final void writeToParcel(@NonNull Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(value);
        out.writeInt(type);
        out.writeInt(enabled ? 1 : 0);
        out.writeInt(visible ? 1 : 0);
        out.writeInt(locked ? 1 : 0);
    }

    public static final Parcelable.Creator<ConsentSavedState> CREATOR =
            new ClassLoaderCreator<ConsentSavedState>() {

                @Nullable
                @Override
                public ConsentSavedState createFromParcel(@NonNull Parcel parcel) {
                    // This overload passes a null class loader to the superclass constructor.
                    return new ConsentSavedState(parcel, null);
                }

                @NonNull
                @Override
                public ConsentSavedState createFromParcel(@NonNull Parcel in, ClassLoader loader) {
                    return new ConsentSavedState(in, loader);
                }

                @NonNull
                @Override
                public ConsentSavedState[] newArray(int i) {
                    return new ConsentSavedState[i];
                }
            };

    /**
     * value is final and set only from the parcel; the other fields stay writable within the
     * package.
     */
    final int value;
    int type;
    boolean enabled;
    boolean visible;
    boolean locked;
}
