package app.mobile.shared.data.billing

/** The store purchases. */
class BillingRepository
