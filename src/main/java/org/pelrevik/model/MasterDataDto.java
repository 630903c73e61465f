/*
 * Data holder for the location master answer. One object carries lists of villages, sub-centres,
 * health blocks and many facility types. Each list holds more instances of this same class, whose
 * scalar fields describe one entry. It has only getters, so it is filled by deserialization and
 * read by callers, and any list the answer omits stays null.
 */
package org.pelrevik.model;

import java.util.ArrayList;

// Location master answer of gethealthfacilitymaster: the lists, and the fields of their entries.
public class MasterDataDto {
    /**
     * Because wrapper and entry share this class, an entry also has all these list fields, left
     * null unless its own JSON carries them.
     */
    private ArrayList<MasterDataDto> villages;
    private ArrayList<MasterDataDto> subcenter;
    /**
     * No annotations rename the fields, so a reflective JSON mapper matches keys such as PHC or
     * LessThen100Bedded_H by field name. Renaming a field stops it from being filled.
     */
    private ArrayList<MasterDataDto> PHC;
    private ArrayList<MasterDataDto> CHC;
    private ArrayList<MasterDataDto> MCW;
    private ArrayList<MasterDataDto> AYUSH_D;
    private ArrayList<MasterDataDto> DH;
    private ArrayList<MasterDataDto> LessThen100Bedded_H;
    private ArrayList<MasterDataDto> CH;
    private ArrayList<MasterDataDto> Hundrededto500Bedded_H;
    private ArrayList<MasterDataDto> DISPENSARY;
    private ArrayList<MasterDataDto> Morethen500Baded_h;
    private ArrayList<MasterDataDto> UHC;
    private ArrayList<MasterDataDto> OTHER_FACILITY;
    private ArrayList<MasterDataDto> WH;
    private ArrayList<MasterDataDto> MCH;
    private ArrayList<MasterDataDto> PPU;
    private ArrayList<MasterDataDto> SDH;
    private ArrayList<MasterDataDto> RH;
    private ArrayList<MasterDataDto> MH;
    private ArrayList<MasterDataDto> UHP;
    private ArrayList<MasterDataDto> healthBlock;
    /**
     * Entry fields. Which ones an entry fills depends on its list. An unset int reads 0, which
     * callers cannot tell apart from a real ID of 0.
     */
    private int id;
    private int sid;
    private int facilityid;
    private int healthfacilityId;
    private int talukaId;
    private int healthBlockId;
    private int healthFacilityType;
    private String name;
    private String healthFacilityName;
    /**
     * District codes are held as strings, while the other IDs are ints.
     */
    private String dcode;
    private String districtId;

    /**
     * Each list getter returns the stored list itself, not a copy, so a caller's changes show in
     * this object.
     */
    public ArrayList<MasterDataDto> getVillages() {
        return villages;
    }

    public ArrayList<MasterDataDto> getSubcenter() {
        return subcenter;
    }

    public ArrayList<MasterDataDto> getPHC() {
        return PHC;
    }

    public ArrayList<MasterDataDto> getCHC() {
        return CHC;
    }

    public ArrayList<MasterDataDto> getMCW() {
        return MCW;
    }

    public ArrayList<MasterDataDto> getAYUSH_D() {
        return AYUSH_D;
    }

    public ArrayList<MasterDataDto> getDH() {
        return DH;
    }

    public ArrayList<MasterDataDto> getLessThen100Bedded_H() {
        return LessThen100Bedded_H;
    }

    public ArrayList<MasterDataDto> getCH() {
        return CH;
    }

    public ArrayList<MasterDataDto> getHundrededto500Bedded_H() {
        return Hundrededto500Bedded_H;
    }

    public ArrayList<MasterDataDto> getDISPENSARY() {
        return DISPENSARY;
    }

    public ArrayList<MasterDataDto> getMorethen500Baded_h() {
        return Morethen500Baded_h;
    }

    public ArrayList<MasterDataDto> getUHC() {
        return UHC;
    }

    public ArrayList<MasterDataDto> getOTHER_FACILITY() {
        return OTHER_FACILITY;
    }

    public ArrayList<MasterDataDto> getWH() {
        return WH;
    }

    public ArrayList<MasterDataDto> getMCH() {
        return MCH;
    }

    public ArrayList<MasterDataDto> getPPU() {
        return PPU;
    }

    public ArrayList<MasterDataDto> getSDH() {
        return SDH;
    }

    public ArrayList<MasterDataDto> getRH() {
        return RH;
    }

    public ArrayList<MasterDataDto> getMH() {
        return MH;
    }

    public ArrayList<MasterDataDto> getUHP() {
        return UHP;
    }

    public ArrayList<MasterDataDto> getHealthBlock() {
        return healthBlock;
    }

    /**
     * The scalar getters return the parsed values as they are, so a missing key gives 0 for ints
     * and null for strings.
     */
    public int getId() {
        return id;
    }

    public int getSid() {
        return sid;
    }

    public int getFacilityid() {
        return facilityid;
    }

    public int getHealthfacilityId() {
        return healthfacilityId;
    }

    public int getTalukaId() {
        return talukaId;
    }

    public int getHealthBlockId() {
        return healthBlockId;
    }

    public int getHealthFacilityType() {
        return healthFacilityType;
    }

    public String getName() {
        return name;
    }

    public String getHealthFacilityName() {
        return healthFacilityName;
    }

    public String getDcode() {
        return dcode;
    }

    public String getDistrictId() {
        return districtId;
    }
}
