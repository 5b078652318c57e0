package common

/** A favourite image: the page's base64 data URL of it, and the link it came from when known. */
data class ImageMessage(@JvmField val imageData: String, @JvmField val imageLink: String?)
