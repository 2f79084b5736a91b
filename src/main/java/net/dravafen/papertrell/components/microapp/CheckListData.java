/*
 * Holds one checklist entry or group header, with its flags as "TRUE"/"FALSE" strings. The
 * two-argument constructor leaves it unchecked, editable, deletable, not a group, and with a null
 * groupID.
 */
package net.dravafen.papertrell.components.microapp;

public class CheckListData {

	public String name;
	public String UID;
	public String groupID;
	public String isChecked = "FALSE";
	public String canEdit = "TRUE";
	public String canDelete = "TRUE";
	public String isGroup = "FALSE";
	
	public CheckListData(String UID, String name) {
		this.UID = UID;
		this.name = name;
	}
	
	public CheckListData(String UID, String name,String groupID,String isChecked,String canEdit,String canDelete,String isGroup) {
		
		this.UID = UID;
		this.name = name;
		this.groupID = groupID;
		this.isChecked = isChecked;
		this.canEdit = canEdit;
		this.canDelete = canDelete;
		this.isGroup = isGroup;
		
	}

}
