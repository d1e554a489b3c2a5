package marshal

import wire.Message

/** Marshals messages of defaultMessage's type. */
class ProtoMarshaller(val defaultMessage: Message)
