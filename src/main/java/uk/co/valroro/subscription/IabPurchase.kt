/*
 * Carries a purchase's product, package, token and numeric state, with a readable text form.
 */
package uk.co.valroro.subscription

class IabPurchase {
    val productId: String? = null
    val packageName: String? = null
    val purchaseToken: String? = null
    val purchaseState: Int = 0

    /**
     * Leaves packageName out, and null fields print as the text null.
     */
    override fun toString(): String {
        return "IabPurchase{" +
                "productId='" + productId + '\''.toString() +
                ", purchaseToken='" + purchaseToken + '\''.toString() +
                ", purchaseState=" + purchaseState + '}'.toString()
    }
}
