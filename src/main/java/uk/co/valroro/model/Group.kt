/*
 * Names a wall or group by key, and User filters its groups by these keys to find where posting is
 * allowed.
 */
package uk.co.valroro.model

/** A wall or group that posts go to, and how the user belongs to it. */
class Group(val key: String = "", val name: String = "", val membershipType: MembershipType? = null) {
    class MembershipType(val value: String = "")
}
