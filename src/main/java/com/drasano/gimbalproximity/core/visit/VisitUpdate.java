/*
 * Pairs one visit with whether the sighting opened it, and travels as a Parcelable. writeToParcel
 * writes the visit and then an int flag, and CREATOR reads them back in the same order. Whether
 * the app is told depends on the visit alone.
 */
package com.drasano.gimbalproximity.core.visit;

import android.os.Parcel;
import android.os.Parcelable;

import com.drasano.gimbalproximity.InternalVisit;

/** What a sighting did to a visit: opened it (an arrival) or updated it. */
public class VisitUpdate implements Parcelable {
    private final InternalVisit internalVisit;
    private final boolean arrival;

    public VisitUpdate(InternalVisit internalVisit, boolean arrival) {
        this.internalVisit = internalVisit;
        this.arrival = arrival;
    }

    public InternalVisit getInternalVisit() {
        return internalVisit;
    }

    public boolean isArrival() {
        return arrival;
    }

    /** Whether the app is told of it. */
    public boolean shouldNotify() {
        // Arrivals and updates are both notified only when the visit returns true here; the
        // arrival flag plays no part.
        return internalVisit.isGimbalVisit();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(internalVisit, flags);
        // Written as 1 or 0. The reader treats only 1 as an arrival, so this order and encoding
        // must match createFromParcel.
        out.writeInt(arrival ? 1 : 0);
    }

    public static final Creator<VisitUpdate> CREATOR = new Creator<VisitUpdate>() {
        @Override
        public VisitUpdate createFromParcel(Parcel in) {
            // Reads in the order writeToParcel wrote, with InternalVisit's class loader used to
            // resolve the nested Parcelable.
            InternalVisit visit = in.readParcelable(InternalVisit.class.getClassLoader());
            return new VisitUpdate(visit, in.readInt() == 1);
        }

        @Override
        public VisitUpdate[] newArray(int size) {
            return new VisitUpdate[size];
        }
    };
}
