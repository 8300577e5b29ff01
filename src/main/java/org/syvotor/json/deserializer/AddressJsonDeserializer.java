/*
 * Parses map addresses so that a missing city is filled in from the province.
 * getAddressDeserializer hands out a Gson deserializer. That deserializer first parses the element
 * with the shared address adapter from JsonBuilders, then patches the result before returning it.
 */
package org.syvotor.json.deserializer;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.syvotor.JsonBuilders;
import org.syvotor.android.holder.AddressFromMapHolder;
import org.syvotor.android.holder.CityHolder;

public class AddressJsonDeserializer {

    private static class AddressDeserializer implements JsonDeserializer<AddressFromMapHolder> {

        public AddressDeserializer() {
            super();
        }

        @Override
        public AddressFromMapHolder deserialize(JsonElement element, Type type,JsonDeserializationContext context) throws JsonParseException {
            AddressFromMapHolder addressFromMapHolder= JsonBuilders.getInstance().getAddressAdapter().fromJson(element,AddressFromMapHolder.class);
            // A city counts as missing when the holder is null or its title is empty. Only then,
            // and only if a province is present, a new CityHolder built from the province string
            // replaces it, so an existing titled city is kept.
            if((addressFromMapHolder.getCity()==null || TextUtils.isEmpty(addressFromMapHolder.getCity().getTitle()))
                    && !TextUtils.isEmpty(addressFromMapHolder.getProvince())){
                addressFromMapHolder.setCity(new CityHolder(addressFromMapHolder.getProvince()));
            }
            return addressFromMapHolder;
        }
    }

    public static JsonDeserializer<?> getAddressDeserializer(){
        return new AddressDeserializer();
    }

}
