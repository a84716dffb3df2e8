package alsavan.apollo.musiclibrary;

/** Listens for changes to the library status.
 
 @see LibraryState
 */
public interface MusicLibraryListener
{
    /** Called when the library load has completed. */
    public void onLibraryLoaded();
}
