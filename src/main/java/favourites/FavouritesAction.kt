package favourites

/** What a confirm dialog's button does before the dialog closes (ClickHandler kinds 4 and 9). */
fun interface FavouritesAction {
    /**
     * Runs before the dialog is dismissed.
     */
    fun perform()
}
