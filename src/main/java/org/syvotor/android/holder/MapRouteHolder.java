/*
 * Keeps the map objects drawn for one route so they can be removed together.
 */
package org.syvotor.android.holder;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class MapRouteHolder {
    private Polyline polyline;
    private Marker start;
    private Marker end;
    private CameraUpdate camera;

    public boolean isExists() {
        return this.camera != null;
    }

    /**
     * A stored camera marks a drawn route; polyline and end must then be non-null, while start is
     * optional.
     */
    public void clear() {
        if (isExists()) {
            polyline.remove();
            end.remove();
            if (null != start)
                start.remove();
        }
    }
}
