/*
 * Represents one library row. It has item fields (id, parentId, sno, attachId, name, datetime), a
 * second group of fields prefixed chld, and a status text. All state is set through setters after
 * default construction, and getters return values unchanged.
 */
package com.wellevio.and.Models;

public class LibraryModel {
    /**
     * All six ints default to 0, so a 0 id, parent id, serial number, attachment id, chldid or
     * chldstatus cannot be told apart from a value that was never set.
     */
    private int id,parentId,sno,attachId,chldid,chldstatus;
    /**
     * Date-times are strings, so sorting them by text only matches time order if every value uses
     * the same fixed-width format.
     */
    private String datetime,chlddatetime,chldprofimage,chldname,chldprevimage,chlddataname,chldlink,chldtype;
    /**
     * statustxt is separate from the int chldstatus; nothing here keeps the two in step, so
     * setting one leaves the other unchanged.
     */
    private String name,chldtxt,statustxt ;

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSno() {
        return sno;
    }

    public void setSno(int sno) {
        this.sno = sno;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getAttachId() {
        return attachId;
    }

    public void setAttachId(int attachId) {
        this.attachId = attachId;
    }

    public String getChldtype() {
        return chldtype;
    }

    public void setChldtype(String chldtype) {
        this.chldtype = chldtype;
    }

    public String getChldlink() {
        return chldlink;
    }

    public void setChldlink(String chldlink) {
        this.chldlink = chldlink;
    }

    public String getChlddataname() {
        return chlddataname;
    }

    public void setChlddataname(String chlddataname) {
        this.chlddataname = chlddataname;
    }

    public String getChldprevimage() {
        return chldprevimage;
    }

    public void setChldprevimage(String chldprevimage) {
        this.chldprevimage = chldprevimage;
    }

    public String getChldname() {
        return chldname;
    }

    public void setChldname(String chldname) {
        this.chldname = chldname;
    }

    public String getChldprofimage() {
        return chldprofimage;
    }

    public void setChldprofimage(String chldprofimage) {
        this.chldprofimage = chldprofimage;
    }

    public String getChlddatetime() {
        return chlddatetime;
    }

    public void setChlddatetime(String chlddatetime) {
        this.chlddatetime = chlddatetime;
    }

    public int getChldid() {
        return chldid;
    }

    public void setChldid(int chldid) {
        this.chldid = chldid;
    }

    public int getChldstatus() {
        return chldstatus;
    }

    public void setChldstatus(int chldstatus) {
        this.chldstatus = chldstatus;
    }

    public String getChldtxt() {
        return chldtxt;
    }

    public void setChldtxt(String chldtxt) {
        this.chldtxt = chldtxt;
    }

    public String getStatustxt() {
        return statustxt;
    }

    public void setStatustxt(String statustxt) {
        this.statustxt = statustxt;
    }
}
