package alsavan.apollo.musiclibrary;

/** Library loading states used to describe its current state for the UI.
 
 @see MediaInfoStore
 */
public enum LibraryState
{
    /** Uninitialised library. */
    UNINITIALISED,
    
    /** While media scanner is running the library cannot be loaded. */
    MEDIA_SCANNER_RUNNING,
    
    /** Loading library content from the smartphone MediaStore. */
    LOADING,
    
    /** Library loaded and ready to use. */
    LOADED;
}
