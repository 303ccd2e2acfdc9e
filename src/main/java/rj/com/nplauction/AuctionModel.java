package rj.com.nplauction;

/**
 * One registered player as the players list shows it. The list reply fills only some of the
 * constructor's values; the others are passed as null and are not kept.
 */
public class AuctionModel {

    private String firstName, middleName, lastName, vaasName, profileImageUrl, soldPrice,
            confirmationMessage, anyMessage, acceptedOrRejected;

    public AuctionModel(String id, String firstName, String middleName, String lastName, String vaasName,
                        String mobileNo, String emailId, String tShirtSize, String waistSize,
                        String profileImageUrl, String paymentRefNo, String soldPrice, String age,
                        String confirmationMessage, String anyMessage, String acceptedOrRejected) {
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.vaasName = vaasName;
        this.profileImageUrl = profileImageUrl;
        this.soldPrice = soldPrice;
        this.confirmationMessage = confirmationMessage;
        this.anyMessage = anyMessage;
        this.acceptedOrRejected = acceptedOrRejected;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getVaasName() {
        return vaasName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getSoldPrice() {
        return soldPrice;
    }

    public String getConfirmationMessage() {
        return confirmationMessage;
    }

    public String getAnyMessage() {
        return anyMessage;
    }

    /**
     * @return the server's flag as text, "1" or "true" when accepted.
     */
    public String isAcceptedOrRejected() {
        return acceptedOrRejected;
    }
}
