package uk.co.valroro.network

/** The device's network, for screens that check it. */
class Network
