/*
 * Holds the drivers to show on the map, read from a "taxiOnMap" list. Unlike the read-only data
 * classes, code can also fill it through its setter.
 */
package org.syvotor.http.holder;

import java.util.List;

import org.syvotor.android.holder.DriverHolder;

public class TaxiOnMapData
{
    private List<DriverHolder> taxiOnMap;

    public void setTaxiOnMap(List<DriverHolder> taxiOnMap)
    {
        this.taxiOnMap = taxiOnMap;
    }

    public List<DriverHolder> getTaxiOnMap()
    {
        return taxiOnMap;
    }
}
