package com.evreto.commons.types;

import java.io.Serializable;

/**
 * Global ID for all elements in system. 
 * ID is constructed by two elements: the device ID and the current object
 * identifiers (container and index). Thus, an object can be queried for its device ID.
 * For DREAM devices, the device ID is constructed by its serial number.
 */
public class ID implements Serializable, Comparable<ID> {
   // properties
   // ----------------------------------------------------------------------------------------------
   private String uid;     // UID as string: iddContainer:iddIndex
   private ObjectType type;
   private String sid;     // SID as string
   private ID deviceID; // the owning device ID
   private int iddContainer; // The container ID as int 
   private int iddIndex; // The object ID as int - serial# for device IDs
   private DeviceType deviceType;
   /**
    * 0 means not computed yet; a real hash of 0 is simply recomputed on each call.
    */
   private int hashCode;      // cached hash value
   
   // constructors
   // ----------------------------------------------------------------------------------------------
   public ID() { // build an empty ID!
   }
   
   // Full ID constructor: accept device which is partial ID and the rest of the id
   public ID(ID deviceID, int idd_container, int idd_index) {
      // deviceID must not be null, since its device type is read at once.
      this.deviceID = deviceID;
      this.deviceType = deviceID.getDeviceType();
      this.iddContainer = idd_container;
      this.iddIndex = idd_index;
      // Container 3 and index 7 give uid "3:7", which sid copies.
      this.uid = String.format("%d:%d", iddContainer, iddIndex);
      this.type = ObjectType.fromIDD(deviceType, idd_container);
      this.sid = uid; // overwrite if needed
   }
   
   // accept partial ID - but no deviceType
   public ID(int idd_container, int idd_index) {
      // Device built from serial 0, uid "1:0". getDeviceType() reads that device's type, so this
      // ID reports DREAM, not the UNKNOWN stored below.
      this.deviceID = new ID(0L);  // Fake device ID;
      this.deviceType = DeviceType.UNKNOWN;
      this.iddContainer = idd_container;
      this.iddIndex = idd_index;
      this.uid = String.format("%d:%d", iddContainer, iddIndex);
      this.type = ObjectType.fromIDD(DeviceType.DREAM, idd_container);
      this.sid = uid; // overwrite if needed
   }
   
   // build DREAM device ID
   public ID(long serialNumber) {
      this.iddContainer = 1;
      // The cast keeps only the low 32 bits: serial 4294967297 becomes index 1, and serials above
      // Integer.MAX_VALUE can turn negative. Serial 1234 gives uid "1:1234" and sid "1234".
      this.iddIndex = (int)serialNumber;
      this.uid = String.format("%d:%d", iddContainer, iddIndex);
      this.sid = String.format("%d", iddIndex);
      this.type = ObjectType.DEVICE;
      this.deviceType = DeviceType.DREAM;
      // A device ID is its own device, so getDeviceID() and getDeviceType() work the same for
      // devices and objects.
      this.deviceID = this;
   }
   
   public ID(DeviceType deviceType, long serialNumber) {
      this.iddContainer = 1;
      this.iddIndex = (int)serialNumber;
      this.uid = String.format("%d:%d", iddContainer, iddIndex);
      this.sid = String.format("%d", iddIndex);
      this.type = ObjectType.DEVICE;
      this.deviceType = deviceType;
      this.deviceID = this;
   }
   
   // overridden methods
   // ----------------------------------------------------------------------------------------------
   @Override
   public ID clone() {
      // deviceType and the cached hash are not copied; the hash is recomputed on first use.
      ID ret = new ID();
      ret.deviceID = this.deviceID;    // device ID is shared, not copied
      ret.iddContainer = this.iddContainer;
      ret.iddIndex = this.iddIndex;
      ret.uid = this.uid;
      ret.type = this.type;
      ret.sid = this.sid;
      return ret;
   }
   
   @Override
   public boolean equals(Object o) {
      // Equality uses device UID, type and uid, the same three parts updateHashCode() combines, so
      // change both together.
      if (! (o instanceof ID)) return false;
      ID anotherID = (ID)o;      
      if (this.deviceID == null && anotherID.deviceID != null) return false;
      if (this.deviceID != null && anotherID.deviceID == null) return false;
      if (this.deviceID == null && anotherID.deviceID == null) {
         return uid.equals(anotherID.uid) && type.equals(anotherID.type);
      } else { 
         // compare the device ids as well
         if (!deviceID.getUid().equals(anotherID.deviceID.getUid())) return false;
      }
      // both not null and same uid and same types
      return uid.equals(anotherID.uid) && type.equals(anotherID.type);
   }
                       
   @Override
   public int hashCode() {
      if (hashCode == 0) // once
         updateHashCode();
      return hashCode;
   }

   @Override
   public String toString() {
      return uid;
   }
   
   @Override
   public int compareTo(ID obj) {
      // Orders by container, then index only, so IDs of two devices with equal numbers compare as
      // 0 while equals() is false. A null argument sorts after this ID.
      if (obj == null) return -1;
      if (iddContainer != obj.iddContainer) return iddContainer-obj.iddContainer;
      return Integer.compare(iddIndex, obj.iddIndex);
   }
   
   // public interface
   // ----------------------------------------------------------------------------------------------
   
   public String getUid() {
      return uid;
   }

   public ObjectType getType() {
      return type;
   }

   public String getSid() {
      if (sid == null) return uid;
      else return sid;
   }
   
   public void setSid(String sid) {
      this.sid = sid;
   }
   
   public ID getDeviceID() {
      return deviceID;
   }
   
   public int getIddContainer() {
      return iddContainer;
   }

   public int getIddIndex() {
      return iddIndex;
   }
   
   public void setIddIndex(int index) {
      // Overwrites any sid set through setSid(). The hash is cached, so it is recomputed here;
      // remove the ID from hash-based collections before this call and add it back after.
      iddIndex = index;
      uid = String.format("%d:%d", iddContainer, iddIndex);
      this.sid = String.format("%d", iddIndex);
      updateHashCode();
   }

   public boolean isTypeOf(ObjectType type) {
      return this.type.equals(type);
   }
   
   public DeviceType getDeviceType() {
      // Reads the owning device's type; an ID built empty has a null deviceID and fails here.
      return this.deviceID.deviceType;
   }

   public boolean isPartOf(DeviceType type) {
      return getDeviceType().equals(type);
   }
   
   // private methods
   // ----------------------------------------------------------------------------------------------

   private void updateHashCode() {
      // Hash combines the device UID (if any), the type and the own UID
      if (deviceID == null) {
         // A null type joins as "null".
         hashCode = (type + uid).hashCode();
      } else {
         hashCode = (deviceID.getUid() + type + uid).hashCode();
      }
   }
   
}
