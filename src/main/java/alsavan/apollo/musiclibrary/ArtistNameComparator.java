package alsavan.apollo.musiclibrary;

import java.util.Comparator;

/** A comparator imposing an artist name less-than relationship.
 
 This ordering is used for sorting the music library artists list into ascending name order.
 
 Artists with the same name in different cases (e.g. 'madonna', 'Madonna') are considered equal.
 
 @see MediaInfoStore
 @see ArtistEntry
 */
public final class ArtistNameComparator implements Comparator
{
    // ------------------------------------------------------------------------
    
    /** Compares two artists for order (i.e. uses artist name to impose a
     less-than relationship. Artists with the same name in different cases
     (e.g. 'madonna', 'Madonna') are considered equal.
     
     <p>Null is considered to be lowest in order.</p>
     */
    @Override
    public final int compare(Object arg0, Object arg1)
    {
    	// Raw Comparator: elements that are not ArtistEntry objects throw ClassCastException here.
    	ArtistEntry artist1 = (ArtistEntry) arg0;
    	ArtistEntry artist2 = (ArtistEntry) arg1;
    	
    	// Null is lowest.
    	
    	if (artist1 == null)
    	{
    		return -1;
    	}
    	
    	if (artist2 == null)
    	{
    		return 1;
    	}
    	
    	// An entry with a null name sorts before every named entry, but after a null entry.
    	if (artist1.name == null)
    	{
    		return -1;
    	}
    	
    	if (artist2.name == null)
    	{
    		return 1;
    	}
    	
    	// Compare names ignoring unicode case.
    	
    	return artist1.name.compareToIgnoreCase(artist2.name);
    }

    // ------------------------------------------------------------------------
}
