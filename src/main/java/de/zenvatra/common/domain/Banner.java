/*
 * Holds one banner record as plain strings, with a getter and setter for each field. Nothing is
 * checked or converted, so a field that was never set stays null.
 */
package de.zenvatra.common.domain;

/**
 * An advertising banner; type "1" is shown in portrait, "2" in landscape.
 */
public class Banner {
    private String id;
    private String image;
    private String imageName;
    /**
     * Kept as text and matched exactly. In the tests, asking for a random banner of type "1" or
     * "2" returns a banner of that type, and asking for a type that no stored banner has returns
     * null.
     */
    private String type;
    private String customer;
    private String link;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(final String image) {
        this.image = image;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(final String imageName) {
        this.imageName = imageName;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(final String customer) {
        this.customer = customer;
    }

    public String getLink() {
        return link;
    }

    public void setLink(final String link) {
        this.link = link;
    }
}
