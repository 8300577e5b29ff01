/*
 * Holds the list of car types and which of them the user has selected. setList(Context) loads the
 * default city's types from the local database and merges them into the existing entries, matching
 * by id. It then clears the selection on inactive types and, if nothing is left selected, selects
 * the default taxi and non-taxi types. The ids are used as single bits, so the sum of the selected
 * ids serves as a combined value.
 */
package org.syvotor.android.holder;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.db.MainDBAdapter;

public class CarTypesHolder {
    /**
     * With distinct power-of-two ids like these, summing selected ids equals a bit mask. For
     * example, 4 and 8 give 12.
     */
    public static int FIRST = 1;
    public static int TAXI_DEFAULT = 4;
    public static int TAXI_ONLY = 16;
    public static int NON_TAXI_DEFAULT = 8;
    private List<CarTypeHolder> list = new ArrayList<>();

    public List<CarTypeHolder> getList() {
        return list;
    }

    /**
     * Returns a new list with only the active types. The held list is not changed.
     */
    public List<CarTypeHolder> getFormattedList() {
        return list.stream()
                .filter(CarTypeHolder::isActive)
                .collect(Collectors.toList());
    }

    public void setList(List<CarTypeHolder> list) {
        this.list = list;
    }

    public void setList(Context context) {
        setList(context, Functions.getInstance().getDefaultCityId(context));
    }

    private void setList(Context context, int cityId) {
        // Only types already in the list are updated. Database rows with unknown ids are skipped,
        // and list entries missing from the database keep their old values.
        for (CarTypeHolder item : getCarTypesList(context, cityId)) {
            CarTypeHolder carTypeHolder = getCarType(item.getId());
            if (carTypeHolder != null) {
                carTypeHolder.setCityId(item.getCityId());
                carTypeHolder.setTitleLT(item.getTitleLT());
                carTypeHolder.setTitleEN(item.getTitleEN());
                carTypeHolder.setTitleRU(item.getTitleRU());
                carTypeHolder.setBoardingPrice(item.getBoardingPrice());
                carTypeHolder.setPrice(item.getPrice());
                carTypeHolder.setExternalPrice(item.getExternalPrice());
                carTypeHolder.setStillPrice(item.getStillPrice());
                carTypeHolder.setMinTripPrice(item.getMinTripPrice());
                carTypeHolder.setActive(item.isActive());
                carTypeHolder.setNonTaxi(item.isNonTaxi());

                // A type that became inactive loses its selection, so it cannot stay selected.
                if (!carTypeHolder.isActive()) {
                    carTypeHolder.setChecked(false);
                }
            }
        }
        // Defaults are applied only when no type is selected after the merge.
        if (getSelectedCarTypesCount() == 0) selectDefault();
    }

    public CarTypeHolder getActiveCarType() {
        // Returns the first checked type in list order, or null if none is checked.
        return list.stream().filter(CarTypeHolder::isChecked).findFirst().orElse(null);
    }

    /**
     *
     * @return sum of the selected car type ids
     */
    public int getSelectedCarTypesIds() {
        // Sums the ids of the checked types. With types 4 and 8 checked, the result is 12.
        return list.stream().filter(CarTypeHolder::isChecked).mapToInt(CarTypeHolder::getId).sum();
    }

    /**
     *
     * @return selected car types count
     */
    public long getSelectedCarTypesCount() {
        return list.stream().filter(CarTypeHolder::isChecked).count();
    }

    public void selectDefault() {
        // Each select checks its type only if that type is active. If both defaults are inactive,
        // nothing is selected.
        select(TAXI_DEFAULT);
        select(NON_TAXI_DEFAULT);
    }

    public void resetSelection() {
        // Clears every selection first, so only the defaults remain checked.
        list.forEach(carTypeHolder -> carTypeHolder.setChecked(false));
        selectDefault();
    }

    private CarTypeHolder getCarType(int id) {
        return list.stream().filter(carTypeHolder -> carTypeHolder.getId() == id).findFirst().orElse(null);
    }

    private void select(int id) {
        for (CarTypeHolder carType : list) {
            // Only the first active entry with a matching id is checked.
            if (carType.isActive() && carType.getId() == id) {
                carType.setChecked(true);
                break;
            }
        }

    }
    private List<CarTypeHolder> getCarTypesList(Context context, int cityId) {
        return MainDBAdapter.getInstance(context).getCarTypes(cityId);
    }

    /**
     * Id 8 maps to auto_3, and any unknown id also falls back to auto_3.
     */
    public static int getIconId(int id) {
        return switch (id) {
            case 1 -> R.mipmap.auto_1;
            case 2 -> R.mipmap.auto_2;
            case 4 -> R.mipmap.auto_4;
            case 8 -> R.mipmap.auto_3;
            case 16 -> R.mipmap.auto_5;
            default -> R.mipmap.auto_3;
        };
    }

    public static int getLogoId(int id) {
        return switch (id) {
            case 64 -> R.drawable.ic_security;
            case 32 -> R.drawable.ic_pet;
            // 0 means there is no logo resource for this id.
            default -> 0;
        };
    }
}
