package eu.garrevik.javascad.vrl.export;

import eu.printingin3d.javascad.vrl.Facet;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

/**
 * An exporter writes one list of facets and must be closed afterwards, since it is a Closeable.
 */
public interface IFileExporter extends Closeable {
	void writeToFile(List<Facet> facets) throws IOException;
}
