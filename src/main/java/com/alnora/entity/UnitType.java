/*
 * Describes one zone of a unit: its own id and name, a status, the zone kind and the id of the
 * unit it belongs to. All values are strings, stored without checks.
 */
package com.alnora.entity;

/**
 * One zone (voice, test, vidio) of a unit, matching a unit_type row.
 */
public class UnitType {
    private String id;
    private String name;
    private String status;
    /**
     * Free text; nothing here limits it to known zone kinds.
     */
    private String zone_type;
    private String unit_id;

    public UnitType() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getZone_type() {
        return zone_type;
    }

    public void setZone_type(String zone_type) {
        this.zone_type = zone_type;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }
}
