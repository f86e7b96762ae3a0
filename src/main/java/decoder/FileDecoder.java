/*
 * Lets Glide load a File as a File. decode wraps the given file unchanged in a FileResource and
 * ignores width, height and options.
 */
package decoder;

import androidx.annotation.NonNull;

import java.io.File;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.file.FileResource;

public class FileDecoder implements ResourceDecoder<File,File> {

    @Override
    public Resource<File> decode(@NonNull File
                                         model, int width, int height,
                                 @NonNull Options options) {
        return new FileResource(model);
    }

    @Override
    public boolean handles(@NonNull File file, @NonNull Options options) {
        // Accepts every File without inspecting its name or contents.
        return true;
    }

}
