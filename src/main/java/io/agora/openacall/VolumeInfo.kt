package io.agora.openacall

/**
 * The volume of one speaker as the engines report it; uid "0" is the local user.
 */
class VolumeInfo(val uid: String?, val volume: Int)
