/*
 * Serializable holder for recognition output: many public string fields, two warning arrays, an
 * int Confidence and three static nested holders for advanced details and for front and back
 * vehicle text. Each of the four classes overrides toString to print its fields in a bracketed
 * name=value form. The outer toString reaches the nested holders by string concatenation, which
 * calls their own toString or prints null when one is unset. Nothing here validates or parses
 * values; every text value stays a string.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;
import java.util.Arrays;

public class OCRResultBean implements Serializable {
    /**
     * Starts true rather than at the Java default of false.
     */
    public boolean result = true;
    public String msg, Name, Sex, Nation, Nationality, DateOfBirth, DateOfFirstIssue,
            Class, StartDate, EndDate, CardCode, ArchivesCode, Record, Birth, Address,
            IdNum,Authority,ValidDate,RequestId,LicenseNumber,ReleaseDate,OperationLicenseNumber,
            VehicleOwner,VehicleNumber,Number;
    /**
     * Both arrays start null; toString prints them through Arrays.toString, which gives null for a
     * null array.
     */
    public String[] RecognizeWarnCode, RecognizeWarnMsg;
    /**
     * The field shares its name with the nested type. Inside this class, the bare name
     * AdvancedInfo in an expression means this field, because a variable obscures a type of the
     * same name. Write OCRResultBean.AdvancedInfo to reach the type.
     */
    public AdvancedInfo AdvancedInfo;
    /**
     * Plain int, so it reads 0 when never set.
     */
    public int Confidence;
    public TextVehileFront FrontInfo;
    public TextVehicleBack BackInfo;

    /**
     * Lists every field by plain concatenation. Null strings print as 'null' inside quotes, and
     * the arrays go through Arrays.toString. A default instance starts with
     * OCRResultBean{result=true, msg='null' and ends with Confidence=0}.
     */
    @Override
    public String toString() {
        return "OCRResultBean{" +
                "result=" + result +
                ", msg='" + msg + '\'' +
                ", Name='" + Name + '\'' +
                ", Sex='" + Sex + '\'' +
                ", Nation='" + Nation + '\'' +
                ", Nationality='" + Nationality + '\'' +
                ", DateOfBirth='" + DateOfBirth + '\'' +
                ", DateOfFirstIssue='" + DateOfFirstIssue + '\'' +
                ", Class='" + Class + '\'' +
                ", StartDate='" + StartDate + '\'' +
                ", EndDate='" + EndDate + '\'' +
                ", CardCode='" + CardCode + '\'' +
                ", ArchivesCode='" + ArchivesCode + '\'' +
                ", Record='" + Record + '\'' +
                ", RecognizeWarnCode=" + Arrays.toString(RecognizeWarnCode) +
                ", RecognizeWarnMsg=" + Arrays.toString(RecognizeWarnMsg) +
                ", Birth='" + Birth + '\'' +
                ", Address='" + Address + '\'' +
                ", IdNum='" + IdNum + '\'' +
                ", Authority='" + Authority + '\'' +
                ", ValidDate='" + ValidDate + '\'' +
                ", AdvancedInfo=" + AdvancedInfo +
                ", RequestId='" + RequestId + '\'' +
                ", FrontInfo=" + FrontInfo +
                ", BackInfo=" + BackInfo +
                ", LicenseNumber='" + LicenseNumber + '\'' +
                ", ReleaseDate='" + ReleaseDate + '\'' +
                ", OperationLicenseNumber='" + OperationLicenseNumber + '\'' +
                ", VehicleOwner='" + VehicleOwner + '\'' +
                ", VehicleNumber='" + VehicleNumber + '\'' +
                ", Number='" + Number + '\'' +
                ", Confidence=" + Confidence +
                '}';
    }

    /**
     * Static nested holder, so it serializes without an enclosing OCRResultBean.
     */
    public static class AdvancedInfo implements Serializable {
        public String Portrait, IdCard;
        public int Quality, BorderCodeValue;
        public String[] WarnInfos;

        /**
         * Prints only Quality, BorderCodeValue and WarnInfos, leaving out Portrait and IdCard. The
         * ints and the array text are also wrapped in quotes, so defaults print as Quality='0',
         * BorderCodeValue='0', WarnInfos='null'.
         */
        @Override
        public String toString() {
            return "AdvancedInfo{" +
                    "Quality='" + Quality + '\'' +
                    ", BorderCodeValue='" + BorderCodeValue + '\'' +
                    ", WarnInfos='" + Arrays.toString(WarnInfos) + '\'' +
                    '}';
        }
    }

    /**
     * Static nested holder of eleven strings; its toString lists all of them in declaration order.
     */
    public static class TextVehileFront implements Serializable {
        public String PlateNo, VehicleType, Owner, Address, UseCharacter, Model,
                Vin, EngineNo, RegisterDate, IssueDate, Seal;

        @Override
        public String toString() {
            return "TextVehileFront{" +
                    "PlateNo='" + PlateNo + '\'' +
                    ", VehicleType='" + VehicleType + '\'' +
                    ", Owner='" + Owner + '\'' +
                    ", Address='" + Address + '\'' +
                    ", UseCharacter='" + UseCharacter + '\'' +
                    ", Model='" + Model + '\'' +
                    ", Vin='" + Vin + '\'' +
                    ", EngineNo='" + EngineNo + '\'' +
                    ", RegisterDate='" + RegisterDate + '\'' +
                    ", IssueDate='" + IssueDate + '\'' +
                    ", Seal='" + Seal + '\'' +
                    '}';
        }
    }

    /**
     * Static nested holder of ten strings; values such as masses and counts stay text, and
     * toString lists all ten in declaration order.
     */
    public static class TextVehicleBack implements Serializable {
        public String PlateNo, FileNo, AllowNum, TotalMass, CurbWeight, LoadQuality,
                ExternalSize, Marks, Record, TotalQuasiMass;

        @Override
        public String toString() {
            return "TextVehicleBack{" +
                    "PlateNo='" + PlateNo + '\'' +
                    ", FileNo='" + FileNo + '\'' +
                    ", AllowNum='" + AllowNum + '\'' +
                    ", TotalMass='" + TotalMass + '\'' +
                    ", CurbWeight='" + CurbWeight + '\'' +
                    ", LoadQuality='" + LoadQuality + '\'' +
                    ", ExternalSize='" + ExternalSize + '\'' +
                    ", Marks='" + Marks + '\'' +
                    ", Record='" + Record + '\'' +
                    ", TotalQuasiMass='" + TotalQuasiMass + '\'' +
                    '}';
        }
    }
}
