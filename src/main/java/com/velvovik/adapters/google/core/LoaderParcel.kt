/*
 * Parcels a loader reference by id alone. writeToParcel writes only the id, and CREATOR reads it
 * back with a null loader, so after a parcel round trip the loader has to be found by id. Only the
 * instance made before parcelling still holds the loader itself.
 */
package com.velvovik.adapters.google.core

import android.os.Parcel
import android.os.Parcelable

/**
 * Carries a bridge loader in a request's extras. Parcelled, only the id is kept, by which the
 * registry finds the loader again.
 */
internal class LoaderParcel(private val id: Int, private val loader: MediationLoader?) : Parcelable {

    fun getId(): Int = id

    fun getLoader(): MediationLoader? = loader

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LoaderParcel> {
            override fun createFromParcel(source: Parcel) = LoaderParcel(source.readInt(), null)

            override fun newArray(size: Int) = arrayOfNulls<LoaderParcel>(size)
        }
    }
}
